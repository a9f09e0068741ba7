package com.obmeren.vietsens.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts space (in pixels) on the left, right and bottom of every item, and above the first one, so
 * neighbouring items are one space apart.
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        outRect.right = space
        outRect.bottom = space
        // The first item alone gets a top. After that, the bottom of the item above gives the one
        // space, so gaps are not doubled.
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) space else 0
    }
}
