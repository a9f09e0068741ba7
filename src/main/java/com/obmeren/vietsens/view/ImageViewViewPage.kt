/*
 * Shows a swipeable set of images with a dot indicator. The constructors only inflate the layout
 * and cache the pager and indicator, so nothing appears until setUrls builds a fresh adapter over
 * the URL list, attaches it and binds the indicator. Each page is an ImageViewFragment created for
 * its position.
 */
package com.obmeren.vietsens.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obmeren.vietsens.R
import me.relex.circleindicator.CircleIndicator

class ImageViewViewPage : RelativeLayout {
    private var urls: List<String>? = null

    private lateinit var vpImage: ViewPager
    private lateinit var circleIndicator: CircleIndicator

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_imageview_viewpage, this)
        vpImage = findViewById(R.id.viewpager_image)
        circleIndicator = findViewById(R.id.viewpager_circle)
    }

    fun setUrls(fm: FragmentManager, urls: List<String>) {
        this.urls = urls
        val adapter = ViewPagerAdapter(fm)
        adapter.urls = urls
        vpImage.adapter = adapter
        // Binding after the adapter is attached lets the indicator read the page count, giving one
        // dot per URL.
        circleIndicator.setViewPager(vpImage)
    }

    /**
     * With this behavior only the visible page's fragment is resumed, and off-screen page
     * fragments may be destroyed while their state is kept.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        var urls: List<String>? = null
        override fun getItem(position: Int): Fragment {
            // setUrls assigns urls before attaching the adapter, so it is set whenever the pager
            // asks. With three URLs, positions 0 to 2 map to them in order.
            return ImageViewFragment.newInstance(urls!![position])
        }

        override fun getCount(): Int {
            return urls!!.size
        }
    }
}
