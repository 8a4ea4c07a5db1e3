/*
 * Draws up to three bitmaps as bottom-aligned squares in a row, with sides of one, two and three
 * units. onMeasure derives the unit and gaps from the screen width. setBitmaps stores the list and
 * requests a redraw, and onDraw uses the sizes computed by onMeasure, so a measure pass must come
 * first for the squares to have any size.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.ViewUtils;

import java.util.List;

public class BorderItemView extends View {
    private int spacing;
    private int itemWidth;
    private int itemHeight;
    private int maxHeight;
    private List<Bitmap> bitmaps;

    public BorderItemView(Context context) {
        super(context);
    }

    public interface OnBorderSelectListener {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a list is set, and entries beyond the third are not drawn.
        if (bitmaps == null)
            return;
        Paint paint = new Paint();
        if (bitmaps.size() > 0) {
            // In the 1080 px example this rect spans 48,344 to 196,492. The second spans 244,196
            // to 540,492 and the third 588,48 to 1032,492, so all three end at the same bottom.
            canvas.drawBitmap(bitmaps.get(0), null, new Rect(spacing, spacing + itemHeight, spacing + itemWidth, spacing + maxHeight), paint);
        }
        if (bitmaps.size() > 1) {
            canvas.drawBitmap(bitmaps.get(1), null,
                    new Rect(spacing * 2 + itemWidth, spacing + itemWidth, spacing * 2 + itemWidth + itemHeight, spacing + maxHeight), paint);
        }
        if (bitmaps.size() > 2) {
            canvas.drawBitmap(bitmaps.get(2), null,
                    new Rect(spacing * 3 + itemWidth + itemHeight, spacing, spacing * 3 + itemWidth + itemHeight + maxHeight, spacing + maxHeight), paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = ViewUtils.getScreenWidth(DzApplication.getContext());
        // The gap is 16 dp rounded up to whole pixels. Width comes from the screen rather than
        // from the measure specs.
        spacing = (int) Math.ceil(ViewUtils.getDensity(DzApplication.getContext()) * 16);

        // Four gaps plus squares of 1, 2 and 3 units fill the width. Example: a 1080 px screen at
        // density 3 gives spacing 48, unit 148, squares of 148, 296 and 444, and a measured height
        // of 540.
        itemWidth = (width - (spacing * 4)) / 6;
        itemHeight = itemWidth * 2;
        maxHeight = itemWidth * 3;
        setMeasuredDimension(width, maxHeight + spacing * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            if (x > 0) {
                if (x < spacing * 1.5 + itemWidth) {
                } else if (x >= spacing * 1.5 + itemWidth) {
                    if (x < spacing * 2.5 + itemWidth + itemHeight) {
                    } else if (x >= spacing * 2.5 + itemWidth + itemHeight) {
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        // postInvalidate queues the redraw, so this may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void setOnBorderSelectListener(OnBorderSelectListener selectListener) {

    }
}
