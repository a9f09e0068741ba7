/*
 * Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation.AHBottomNavigation): the
 * library is served here only as a support-library build. Written from the app's callers only:
 * a row of tabs (icon over title); tapping one reports its position to the listener.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs are plain TextViews added straight to this LinearLayout, unlike the library, whose
 * AHBottomNavigation is a FrameLayout that builds its own item views, so lookups in the view tree
 * find other children here.
 */
public class AHBottomNavigation extends LinearLayout {

    /**
     * This stub has only two states, unlike the library's enum, which also has ALWAYS_HIDE.
     */
    public enum TitleState {
        /** Only the selected tab shows its title. */
        SHOW_WHEN_ACTIVE,
        /** Every tab shows its title. */
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        /** Returns true to let the tab become the selected one. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private static final int INACTIVE_COLOR = Color.parseColor("#747474");

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = 0;
    private int accentColor;

    public AHBottomNavigation(Context context) {
        super(context);
        init(context);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        accentColor = a.getColor(0, Color.parseColor("#FF4081"));
        a.recycle();
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        createTabs();
    }

    public TitleState getTitleState() {
        return titleState;
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        updateTabs();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    private void createTabs() {
        removeAllViews();
        tabs.clear();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (6 * density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setCompoundDrawablePadding((int) (2 * density));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setSingleLine(true);
            tab.setOnClickListener(v -> onTabClicked(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
        updateTabs();
    }

    private void onTabClicked(int position) {
        boolean wasSelected = position == currentItem;
        boolean select = tabSelectedListener == null || tabSelectedListener.onTabSelected(position, wasSelected);
        if (select && !wasSelected) {
            currentItem = position;
            updateTabs();
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            AHBottomNavigationItem item = items.get(i);
            TextView tab = tabs.get(i);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : INACTIVE_COLOR;
            boolean showTitle = selected || titleState == TitleState.ALWAYS_SHOW;
            tab.setText(showTitle ? item.getTitle() : "");
            tab.setTextColor(color);
            tab.setSelected(selected);
            Drawable icon = AppCompatResources.getDrawable(getContext(), item.getDrawableRes());
            if (icon != null) {
                icon = DrawableCompat.wrap(icon).mutate();
                DrawableCompat.setTint(icon, color);
            }
            tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }
}
