/*
 * Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem): the
 * library is served here only as a support-library build. Written from the app's callers only.
 */
package com.aurelhubert.ahbottomnavigation;

/** One tab of an AHBottomNavigation: a title and an icon drawable resource. */
public class AHBottomNavigationItem {

    private final String title;
    private final int drawableRes;

    public AHBottomNavigationItem(String title, int resource) {
        this.title = title;
        this.drawableRes = resource;
    }

    String getTitle() {
        return title;
    }

    int getDrawableRes() {
        return drawableRes;
    }
}
