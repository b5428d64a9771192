/*
 * Gives every grid cell the same inset on all four sides, read once in pixels from the
 * grid_spacing dimension.
 */
package com.quadavia.in;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves the same small gap around each cell of the thumbnail grid. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Insets add up between neighbours: with a spacing of 4 px, two cells sit 8 px apart while
        // the grid's outer edge gets only 4 px.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
