package com.syrovia.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: loading, scaling, rotating, tinting and saving.
 */
public abstract class DzBitmap {

    /**
     * A clockwise rotation. The declaration order is the index of the direction choices.
     */
    public enum Direction {
        Normal(0), Right90(90), Rotate180(180), Left90(270);

        private final int degrees;

        Direction(int degrees) {
            this.degrees = degrees;
        }

        /** The angle in degrees. */
        public int value() {
            return degrees;
        }

        /** The direction for an angle in degrees (any multiple of 90, also negative); Normal otherwise. */
        public static Direction fromValue(int value) {
            int degrees = ((value % 360) + 360) % 360;
            for (Direction d : values()) {
                if (d.degrees == degrees) {
                    return d;
                }
            }
            return Normal;
        }

        /** This rotation followed by other. */
        public Direction combine(Direction other) {
            return fromValue(degrees + other.degrees);
        }
    }

    public static void release(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // ------------------------------------------------------------------ loading

    public static Bitmap decodeFile(String path) {
        if (!FileUtils.exists(path)) return null;
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file, sampled down by powers of two while it stays at least width x height
     * (0 = no limit). A color other than black tints the image (line art such as borders).
     */
    public static Bitmap loadBitmap(String path, int width, int height, int color) {
        if (!FileUtils.exists(path)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && color != Color.BLACK) {
            Bitmap tinted = tint(bitmap, color);
            if (tinted != bitmap) {
                bitmap.recycle();
            }
            bitmap = tinted;
        }
        return bitmap;
    }

    public static Bitmap loadResource(int drawableId) {
        return BitmapFactory.decodeResource(DzApplication.getContext().getResources(), drawableId);
    }

    public static Bitmap fromDrawable(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect old = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    /** The drawable as PNG bytes; null when there is nothing to encode. */
    public static byte[] toBytes(Drawable drawable) {
        Bitmap bitmap = fromDrawable(drawable);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ transforms

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        if (bitmap == null || width <= 0 || height <= 0) return bitmap;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Rotated clockwise by direction; Normal returns the bitmap itself. */
    public static Bitmap rotate(Bitmap bitmap, Direction direction, Bitmap.Config config) {
        if (bitmap == null || direction == null || direction == Direction.Normal) return bitmap;
        boolean quarter = direction == Direction.Right90 || direction == Direction.Left90;
        int width = quarter ? bitmap.getHeight() : bitmap.getWidth();
        int height = quarter ? bitmap.getWidth() : bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.postRotate(direction.value(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate((width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f);
        canvas.drawBitmap(bitmap, matrix, null);
        return result;
    }

    /** A mirrored copy: axis 0 mirrors left-right, any other value top-bottom. */
    public static Bitmap flip(Bitmap bitmap, int axis) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        if (axis == 0) {
            matrix.setScale(-1, 1);
        } else {
            matrix.setScale(1, -1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /** Every visible pixel in color, keeping its alpha. */
    public static Bitmap tint(Bitmap bitmap, int color) {
        if (bitmap == null) return null;
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** The bitmap drawn over white, so transparent parts print as paper. */
    public static Bitmap forPrint(Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /** The gray level 0 (black) ... 255 (white) of a pixel seen over white paper. */
    public static int getGrayLevel(int argb) {
        int alpha = Color.alpha(argb);
        int gray = (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000;
        return (gray * alpha + 255 * (255 - alpha)) / 255;
    }

    /**
     * The bitmap re-encoded as JPEG at the highest quality (90 down to 10) whose data is at most
     * maxBytes, then decoded again.
     */
    public static Bitmap compress(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // ------------------------------------------------------------------ saving

    /** Saves as JPEG when the extension names one (".jpg", ".jpeg", also with "_dtmp"), else PNG. */
    public static boolean saveToFile(Bitmap bitmap, String path) {
        if (bitmap == null || StringUtils.isEmpty(path)) return false;
        String ext = FileUtils.getExtension(path).toLowerCase();
        boolean jpeg = ext.startsWith(".jpg") || ext.startsWith(".jpeg");
        FileUtils.makeDirs(FileUtils.getParentDir(path));
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, jpeg ? 90 : 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
