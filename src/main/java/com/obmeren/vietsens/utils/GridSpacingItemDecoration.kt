package com.obmeren.vietsens.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing (in pixels) between the cells of a grid with spanCount columns; with includeEdge
 * the outer edges get the same spacing too.
 */
class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // No span count (an empty list) or an item being removed: no offsets.
        if (spanCount <= 0 || position < 0) {
            return
        }
        // Assumes every item takes one column. With includeEdge, spanCount 3 and spacing 30,
        // left/right are 30/10, 20/20 and 10/30: each gap is 30 and each cell loses 40.
        val column = position % spanCount

        if (includeEdge) {
            // Each column takes a share of the left and right spacing so all cells stay equal.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            // Only the first row gets a top; every row gets a bottom.
            if (position < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            // Same 3 and 30 without edges: 0/20, 10/10 and 20/0, so inner gaps are 30 and the
            // outer edges are flush.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
