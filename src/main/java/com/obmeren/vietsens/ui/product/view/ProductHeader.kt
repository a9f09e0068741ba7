/*
 * Builds a product detail header with a swipeable image gallery and dot indicator, the name, a
 * rating and a price. setProduct takes the caller's FragmentManager because each image is an
 * ImageViewFragment supplied by the inner pager adapter. The adapter gets the product's image
 * names, and the indicator is bound once the adapter is set. Each page fragment turns its name
 * into a full address and loads it with Glide.
 */
package com.obmeren.vietsens.ui.product.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obmeren.vietsens.R
import com.obmeren.vietsens.model.bean.Product
import com.obmeren.vietsens.utils.price
import me.relex.circleindicator.CircleIndicator

class ProductHeader : ConstraintLayout {
    private lateinit var ratingBar: RatingBar
    private lateinit var txtName: TextView
    private lateinit var vpImage: ViewPager
    private lateinit var circleIndicator: CircleIndicator

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.item_product_header, this)
        ratingBar = findViewById(R.id.ratingBar)
        txtName = findViewById(R.id.txt_name)
        vpImage = findViewById(R.id.viewpager_image)
        circleIndicator = findViewById(R.id.viewpager_circle)
    }

    fun setProduct(fm: FragmentManager, product: Product) {
        val adapter = ViewPagerAdapter(fm).apply {
            urls = product.images
        }
        product.rating.let {
            // A missing rating shows as 5 stars; a rating of 3 becomes 3f.
            ratingBar.rating = if (it == null) {
                5f
            }else{
                it.toFloat()
            }
        }

        vpImage.adapter = adapter
        // The indicator reads the page count from the pager's adapter, so it is bound after the
        // adapter is set.
        circleIndicator.setViewPager(vpImage)

        txtName.text = product.name

        // A null price clears the text; otherwise the price extension formats the value.
        findViewById<TextView>(R.id.txt_price).text = if (product.price == null) {
            null
        }else{
           product.price!!.price()
        }
    }

    /**
     * With this behaviour only the visible page's fragment is resumed, and the others stay
     * started.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        var urls: List<String>? = null

        override fun getItem(i: Int): Fragment {
            // Page i loads the i-th image name; with no list it falls back to an empty name.
            return ImageViewFragment.newInstance(this@ViewPagerAdapter.urls?.get(i) ?: "")
        }

        override fun getCount(): Int {
            // No image list means zero pages, so getItem is not reached.
            return this.urls?.size ?: 0
        }
    }

    class ImageViewFragment : Fragment() {
        companion object {
            fun newInstance(url: String): ImageViewFragment {
                val imageViewFragment = ImageViewFragment()
                val bundle = Bundle()
                // The name is appended to a fixed base address before it is stored under "url".
                bundle.putString("url", "http://api.catalog.example/resource/images/product/${url}")
                imageViewFragment.arguments = bundle
                return imageViewFragment
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.view_imageview, container, false)
            val imageView = view.findViewById<ImageView>(R.id.image_view)

            // The same drawable is shown while loading and on failure, and AUTOMATIC lets Glide
            // choose what to cache on disk by data source.
            Glide.with(view)
                .load(arguments?.getString("url", ""))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.ic_placeholder_product)
                .error(R.drawable.ic_placeholder_product)
                .into(imageView)
                
            return view
        }
    }
}
