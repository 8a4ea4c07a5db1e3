/*
 * Adds bottom offset only to items in a grid's last row, leaving a gap below the final row.
 */
package com.syrovia.weidabase.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public BottomSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
//计算列数
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        // The layout manager must be a GridLayoutManager, because another type fails the cast
        // above.
        int spanCount = layoutManager.getSpanCount();
//最后一行的 item 设置底部间距
        if (itemCount % spanCount == 0) {
            // The last row begins at itemCount minus the remainder, or minus one full row when the
            // count divides evenly. Example: 10 items in 3 columns pads position 9 only, while 9
            // items pads positions 6 to 8.
            if (position >= itemCount - spanCount) {
                outRect.bottom = spacing;
            }
        } else {
            if (position >= itemCount - itemCount % spanCount) {
                outRect.bottom = spacing;
            }
        }
    }

}
