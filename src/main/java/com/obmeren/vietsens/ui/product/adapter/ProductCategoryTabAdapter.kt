/*
 * Serves category pages to a ViewPager. Each fragment added with addFragment becomes one page, and
 * that category's name becomes its tab title. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the
 * visible page reach RESUMED.
 */
package com.obmeren.vietsens.ui.product.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.obmeren.vietsens.model.bean.Category

class ProductCategoryTabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Kept in step with mCategories by addFragment, the only writer, so index i of both lists
     * always describes the same page.
     */
    private val mFragmentList = ArrayList<Fragment>()
    private val mCategories = ArrayList<Category>()

    fun addFragment(fragment: Fragment, category: Category) {
        mFragmentList.add(fragment)
        mCategories.add(category)
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mCategories[position].name
    }

}
