/*
 * Adds only a bottom offset to each row, the last row included. RecyclerView zeroes outRect before
 * calling getItemOffsets, so top, left and right stay 0.
 */
package com.dradetro.user.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a vertical gap of spacePx pixels below every row.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    /**
     * spacePx is taken as raw pixels, so a caller holding dp must convert first.
     */
    public VerticalSpaceItemDecoration(Context context, int spacePx) {
        this.verticalSpaceHeight = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = verticalSpaceHeight;
    }
}
