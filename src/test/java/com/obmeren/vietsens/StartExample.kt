package com.obmeren.vietsens

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.obmeren.vietsens.ui.main.MainActivity
import org.junit.Test
import org.robolectric.Robolectric

/**
 * README's start command (mvn -B test -Dtest=StartExample): starts the backend stand-in, App and the
 * launcher MainActivity under Robolectric, and prints what the first screen shows.
 */
class StartExample : BackendTestBase() {

    @Test
    fun start() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before they are read.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { true }
        // Open the navigation drawer so its header and entries are on screen too.
        find(activity.window.decorView, DrawerLayout::class.java)?.openDrawer(GravityCompat.START, false)
        waitUntil { true }
        println("Backend stand-in: ${server.baseUrl}")
        println("On screen: ${activity.javaClass.name}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View, depth: Int = 0) {
        // A hidden view skips its whole subtree, even children marked visible.
        if (view.visibility != View.VISIBLE) return
        // Each level indents two spaces. Buttons and other TextView subclasses print too.
        if (view is TextView && view.text.isNotEmpty()) println("  ".repeat(depth) + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), depth + 1)
    }
}
