/*
 * Shows a single image fetched from a URL. newInstance stores the URL in the fragment arguments
 * under the key "url", and onCreateView reads it back and hands it to Glide, which shows the
 * product placeholder while loading and again if loading fails.
 */
package com.obmeren.vietsens.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obmeren.vietsens.R

class ImageViewFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.view_imageview, container, false)
        val imageView = view.findViewById<ImageView>(R.id.img_avatar)
        val productImage = arguments?.getString("url", "")
        Glide.with(view).load(productImage).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(R.drawable.ic_placeholder_product)
            .error(R.drawable.ic_placeholder_product).into(
                imageView!!
            )
        return view
    }

    companion object {
        /**
         * Keeping the URL in the arguments rather than in a field lets it survive when the system
         * recreates the fragment.
         */
        fun newInstance(url: String): ImageViewFragment {
            val fragment = ImageViewFragment()
            val args = Bundle()
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }
    }
}
