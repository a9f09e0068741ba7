package com.obmeren.vietsens.ui.account.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages for a ViewPager with a tab strip: each fragment is shown under its title, in the order
 * addFragment was called.
 */
// The one-argument constructor keeps the user-visible hint, which the fragments' lazy init reads.
@Suppress("DEPRECATION")
class TabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    /**
     * Both lists grow together only here, so they stay the same length and getPageTitle can index
     * titles by the fragment's position.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
