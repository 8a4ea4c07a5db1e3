/*
 * Runs barcode decoding with ZXing on its own looper thread. The constructor merges the caller's
 * hints with the format list, character set and result-point callback. run prepares the looper,
 * builds a DecodeResultHandler and releases a latch so that getHandler can hand the handler to
 * other threads. That handler decodes camera frames or bitmaps and posts decode_succeeded or
 * decode_failed to the result handler; frame successes also carry a JPEG thumbnail and a scale
 * factor. A quit message stops the loop, and the static helpers decode a Bitmap synchronously on
 * the calling thread.
 */
package barcode.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

import app.resource2.ViewIds;

import camera.CameraManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;

public final class DecodeThread extends Thread {

    /**
     * Bundle keys shared with DecodeHandler, which reads the thumbnail bytes and scale factor back
     * out.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";
    static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final Handler resultHandler;
    private final CountDownLatch handlerLatch;
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;

    /**
     * Copies every ARGB pixel into one int array, so a 1000 by 1000 bitmap needs a million ints,
     * then binarizes it and tries the readers the hints allow. Null hints let MultiFormatReader
     * try all its formats. Only NotFoundException is caught, and it yields null.
     */
    public static Result decodeBitmapWithHints(Bitmap ex, Map<DecodeHintType, //
            Object> hints) {
        try {
            int width = ex.getWidth();
            int height = ex.getHeight();
            int[] pixels = new int[width * height];
            ex.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            MultiFormatReader decoder = new MultiFormatReader();
            return decoder.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Result decodeBitmapDefault(Bitmap bitmap) {
        return decodeBitmapWithHints(bitmap, null);
    }

    public static Result decodeBitmapWithFormats(Bitmap bitmap, BarcodeFormat... formats) {
        // Restricts decoding to exactly the given formats through the POSSIBLE_FORMATS hint.
        HashMap<DecodeHintType, Object> hints = new HashMap<>();
        ArrayList<BarcodeFormat> formatList = new ArrayList<BarcodeFormat>();
        for (BarcodeFormat format : formats) {
            formatList.add(format);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formatList);
        return decodeBitmapWithHints(bitmap, hints);
    }

    public static Result decodeQrCode(Bitmap bitmap) {
        return decodeBitmapWithFormats(bitmap, BarcodeFormat.QR_CODE);
    }

    DecodeThread(Handler resultHandler, Collection<BarcodeFormat> formats, //
                 Map<DecodeHintType, ?> hints, String characterSet, ResultPointCallback callback) {
        this.resultHandler = resultHandler;
        this.handlerLatch = new CountDownLatch(1);
        // Hints are copied into a fresh EnumMap, so later changes to the caller's map do not reach
        // the decoder.
        this.hints = new EnumMap<>(DecodeHintType.class);
        if (hints != null) {
            this.hints.putAll(hints);
        }
        // A null or empty format collection stands for the union of the product, industrial, QR,
        // Data Matrix, Aztec and PDF417 groups.
        if (formats == null || formats.isEmpty()) {
            formats = EnumSet.noneOf(BarcodeFormat.class);
            Collection<BarcodeFormat> formatSet = FormatSets.PRODUCT_FORMATS;
            formats.addAll(formatSet);
            formatSet = FormatSets.INDUSTRIAL_FORMATS;
            formats.addAll(formatSet);
            formatSet = FormatSets.QR_CODE_FORMATS;
            formats.addAll(formatSet);
            formatSet = FormatSets.DATA_MATRIX_FORMATS;
            formats.addAll(formatSet);
            formatSet = FormatSets.AZTEC_FORMATS;
            formats.addAll(formatSet);
            formatSet = FormatSets.PDF417_FORMATS;
            formats.addAll(formatSet);
        }
        // This entry overrides any POSSIBLE_FORMATS the caller passed, as do the character set and
        // callback below when they are non-null.
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            this.hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (callback != null) {
            this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
        }
    }

    Handler getHandler() {
        try {
            // Waits for run to release the latch after creating the handler; an interrupt ends the
            // wait, and the field is returned as it stands.
            this.handlerLatch.await();
        } catch (InterruptedException e) {
        }
        return this.handler;
    }

    @Override
    public void run() {
        // The looper must be prepared first, because a Handler binds to the current thread's
        // looper when it is created.
        Looper.prepare();
        handler = new DecodeResultHandler(resultHandler, this.hints);
        // The latch is counted down only after handler is assigned, so threads released from
        // getHandler read the built handler.
        this.handlerLatch.countDown();
        // loop blocks this thread until the quit message stops the looper.
        Looper.loop();
    }

    /**
     * Lives on the decode thread; its single MultiFormatReader gets the hints once and is reused
     * for every frame.
     */
    static final class DecodeResultHandler extends Handler {

        private final Handler resultTarget;
        private final MultiFormatReader decoder;
        /**
         * Cleared by quit, so any message handled afterwards is ignored.
         */
        private boolean running;

        DecodeResultHandler(Handler resultHandler, Map<DecodeHintType, Object> hints) {
            this.running = true;
            this.decoder = new MultiFormatReader();
            this.decoder.setHints(hints);
            this.resultTarget = resultHandler;
        }

        private void packResult(PlanarYUVLuminanceSource source, Bundle result) {
            // renderThumbnail gives ARGB pixels of the source at thumbnail size; they are
            // JPEG-compressed at quality 50 so they fit in a Bundle.
            int[] pixels = source.renderThumbnail();
            int width = source.getThumbnailWidth();
            int height = source.getThumbnailHeight();
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
            result.putByteArray(BARCODE_BITMAP, os.toByteArray());
            // Thumbnail width over source width, e.g. 200 over 400 gives 0.5.
            result.putFloat(BARCODE_SCALED_FACTOR, (float) width / source.getWidth());
        }

        private Result decodeSource(PlanarYUVLuminanceSource source) {
            if (source == null) {
                return null;
            } else {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // decodeWithState reuses the hints set in the constructor. Any exception
                    // counts as no result, and reset in finally clears the reader state before the
                    // next frame.
                    return this.decoder.decodeWithState(bitmap);
                } catch (Exception e) {
                    return null;
                } finally {
                    this.decoder.reset();
                }
            }
        }

        private void decodeFrame(byte[] data, int width, int height) {
            if (resultTarget == null) {
                return;
            }
            CameraManager cameraManager = CameraManager.get();
            // The frame is cropped to the camera framing rectangle; a null source goes on to
            // decodeSource, which reports it as a failure.
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height, cameraManager.getFramingRect());
            Result result = decodeSource(source);
            if (result != null) {
                // The Result travels in obj and the thumbnail in the data bundle.
                Message message = Message.obtain(this.resultTarget, ViewIds.decode_succeeded, result);
                Bundle bundle = new Bundle();
                packResult(source, bundle);
                message.setData(bundle);
                message.sendToTarget();
            } else {
                Message message = Message.obtain(this.resultTarget, ViewIds.decode_failed);
                message.sendToTarget();
            }
        }

        private void decodeBitmapTo(Bitmap bitmap, Handler targetHandler) {
            if (targetHandler == null) {
                return;
            }
            // Bitmaps take the static default path, so the configured formats, character set and
            // point callback are not applied, and no thumbnail bundle is sent.
            Result result = DecodeThread.decodeBitmapDefault(bitmap);
            if (result != null) {
                Message.obtain(targetHandler, ViewIds.decode_succeeded, result).sendToTarget();
            } else {
                Message.obtain(targetHandler, ViewIds.decode_failed).sendToTarget();
            }
        }

        @Override
        public void handleMessage(Message message) {
            if (!this.running) {
                return;
            }
            if (message.what == ViewIds.decode) {
                this.decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == ViewIds.decode_bitmap) {
                Bitmap bitmap = (Bitmap) message.obj;
                this.decodeBitmapTo(bitmap, this.resultTarget);
            } else if (message.what == ViewIds.quit) {
                this.running = false;
                // Stopping the looper ends run, which lets the join in DecodeHandler.stop return.
                Looper.myLooper().quit();
            }
        }
    }
}
