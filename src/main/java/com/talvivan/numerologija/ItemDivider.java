/*
 * Adds space under each row except the last in getItemOffsets, then paints the drawable into that
 * space in onDraw. Both methods skip the last adapter position and rows with no position, so the
 * reserved space and the drawn dividers always match.
 */
package com.talvivan.numerologija;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list divider: draws the drawable across the list's width below every row but the last.
 */
public class ItemDivider extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int height;

    /**
     * A null divider is allowed and turns both callbacks into no-ops.
     */
    public ItemDivider(Drawable divider, Context context) {
        this.divider = divider;
        // For example, with a colour drawable (intrinsic -1) at density 2.625, the height is
        // round(2.625) = 3 px. At density 0.75 it is max(1, 1) = 1 px.
        int intrinsic = divider != null ? divider.getIntrinsicHeight() : -1;
        // A drawable with no height of its own (a colour) is drawn 1 dp thick.
        this.height = intrinsic > 0 ? intrinsic
                : Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get a bottom offset and position 4 gets none. A view
        // being removed has NO_POSITION and also gets none.
        if (divider != null && position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin and moves with its translation,
            // so it follows rows during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height);
            divider.draw(canvas);
        }
    }
}
