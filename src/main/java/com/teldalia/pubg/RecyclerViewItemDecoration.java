/*
 * Gives every item in a RecyclerView the same empty margin on all four sides. The two sizes come
 * from integer resources, are converted to pixels once in the constructor and are reused for every
 * item.
 */
package com.teldalia.pubg;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * определяет размеры белых промежутков между элементами в RecyclerView
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {


    private int spaceLeftRight;

    private int spaceTopBottom;

    private Context context;

    public RecyclerViewItemDecoration(Context context) {
        this.context = context;

        // Multiplying by the display density turns the resource value into pixels, e.g. 4 at
        // density 2.0 gives 8 px. The int cast drops any fraction, so 4 at density 1.5 gives 6 px.
        spaceTopBottom = (int)(context.getResources().getInteger(R.integer.top_bottom)
                * context.getResources().getDisplayMetrics().density);
        spaceLeftRight = (int)(context.getResources().getInteger(R.integer.left_right)
                * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The same left/right and top/bottom offsets go on each item, and neighbouring items each
        // add their own, so the visible gap between two items is twice the value.
        outRect.set(spaceLeftRight, spaceTopBottom, spaceLeftRight, spaceTopBottom);
    }
}
