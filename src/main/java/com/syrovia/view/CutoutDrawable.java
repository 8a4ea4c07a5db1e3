/*
 * Wraps another drawable and draws it with the area inside a path erased to transparent. draw()
 * renders the content into an offscreen layer and then paints the path with the CLEAR transfer
 * mode. Only the layer's pixels are erased before the layer is composited back onto the canvas.
 */
package com.syrovia.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * 扣除一部分内容
 */
public class CutoutDrawable extends Drawable {
    private Drawable content;
    private Paint paint;
    /**
     * Starts as the square from 100 to 200 on both axes. The path is in canvas coordinates, not
     * relative to the bounds. A null or empty path draws the content unchanged.
     */
    private Path clipPath = new Path();

    public CutoutDrawable(Drawable drawable) {
        content = drawable;
        clipPath.addRect(100, 100, 200, 200, Path.Direction.CW);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public void setClipPath(Path path) {
        clipPath = path;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        content.setBounds(getBounds());
        if (clipPath == null || clipPath.isEmpty()) {
            content.draw(canvas);
            return;
        }
        // 把自己画到Layer上
        int saveFlag = canvas.saveLayer(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom, paint, Canvas.ALL_SAVE_FLAG);
        content.draw(canvas);
        // 通过设置layer的混合模式为清除操作。
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(clipPath, paint);
        // The mode is reset because the same paint is used for the next saveLayer, which would
        // otherwise clear the layer when it is restored.
        paint.setXfermode(null);
        canvas.restoreToCount(saveFlag);
    }

    @Override
    public int getOpacity() {
        if (clipPath == null || clipPath.isEmpty()) {
            return content.getOpacity();
        }
        // With a cutout the result is at most translucent, because resolveOpacity returns the less
        // opaque of its two values.
        return Drawable.resolveOpacity(content.getOpacity(), PixelFormat.TRANSLUCENT);
    }

    @Override
    public void setAlpha(int alpha) {
        content.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        content.setColorFilter(colorFilter);
    }
}
