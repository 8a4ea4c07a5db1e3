/*
 * Drives barcode scanning from the thread that creates it. The constructor starts a DecodeThread,
 * starts the camera preview and asks for the first frame to go to that thread's handler. The
 * decode thread replies with decode_succeeded or decode_failed messages. handleMessage turns each
 * reply into the stored thumbnail bitmap and scale factor plus a ResultListener call, where null
 * means failure. Bitmaps passed to decodeBitmap take the same route, and stop ends the preview and
 * the decode looper.
 */
package barcode.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

import app.resource2.ViewIds;

import camera.CameraManager;

import java.util.Collection;
import java.util.Map;

public final class DecodeHandler extends Handler {

    public interface ExecuteCallback {
        void onExecute();
    }

    public interface ResultListener {
        void onResult(Result tagChange);
    }

    /**
     * Thumbnail of the last successful frame, rebuilt on each result; null after a failure or when
     * the result carried no thumbnail bytes.
     */
    private Bitmap barcodeBitmap;
    /**
     * Ratio of thumbnail width to luminance source width, reset to 1.0 before each result is read.
     */
    private float scaleFactor;
    /**
     * Only one callback is kept, so a later scheduleExecute replaces it and every pending
     * execute_delay message runs the newest callback.
     */
    private ExecuteCallback callback;
    private final ResultListener resultListener;
    private final DecodeThread decodeThread;

    public DecodeHandler(ResultListener resultListener, Collection<BarcodeFormat> formats, //
                         Map<DecodeHintType, ?> hints, String characterSet, ResultPointCallback callback) {
        this.barcodeBitmap = null;
        this.scaleFactor = 1.0f;
        this.resultListener = resultListener;
        this.decodeThread = new DecodeThread(this, formats, hints, characterSet, callback);
        this.decodeThread.start();
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            cameraManager.startPreview();
            // getHandler blocks until the decode thread has built its handler, so this frame
            // request is addressed to the decode looper.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), ViewIds.decode);
        }
    }

    private void notifyResult(Result tagChange) {
        if (this.resultListener != null) {
            this.resultListener.onResult(tagChange);
        }
    }

    public void decodeBitmap(Bitmap image) {
        // A null image is reported as a failure at once, on the caller's thread, and the decode
        // thread is not involved.
        if (image == null) {
            if (resultListener != null) {
                resultListener.onResult(null);
            }
        } else {
            Handler handler = decodeThread.getHandler();
            handler.obtainMessage(ViewIds.decode_bitmap, image).sendToTarget();
        }
    }

    public void scheduleExecute(ExecuteCallback callback, long delayMillis) {
        this.callback = callback;
        Message message = Message.obtain(this, ViewIds.execute_delay);
        if (delayMillis > 0) {
            sendMessageDelayed(message, delayMillis);
        } else {
            sendMessage(message);
        }
    }

    public Bitmap getBarcodeBitmap() {
        return barcodeBitmap;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void stop() {
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            cameraManager.stopPreview();
        }
        // Quit is handled on the decode thread, which stops its looper; the join waits at most 500
        // ms, and an interrupt just ends the wait.
        Message message = Message.obtain(decodeThread.getHandler(), ViewIds.quit);
        message.sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        // Results already queued by the decode thread are dropped, so they reach no listener after
        // stop.
        removeMessages(ViewIds.decode_succeeded);
        removeMessages(ViewIds.decode_failed);
    }

    /**
     * Requests another preview frame for the decode thread; the constructor makes only the first
     * request.
     */
    public void requestDecode() {
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), ViewIds.decode);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == ViewIds.decode_succeeded) {
            Bundle bundle = message.getData();
            scaleFactor = 1.0f;
            barcodeBitmap = null;
            if (bundle != null) {
                // Message.getData does not return null, so a result sent without extras arrives
                // here with no byte array, and getFloat then yields 0 for the missing key.
                byte[] array = bundle.getByteArray(DecodeThread.BARCODE_BITMAP);
                if (array != null) {
                    // The JPEG thumbnail is decoded and copied into a mutable ARGB_8888 bitmap.
                    barcodeBitmap = BitmapFactory.decodeByteArray(array, 0, array.length,//
                            null).copy(Bitmap.Config.ARGB_8888, true);
                }
                scaleFactor = bundle.getFloat(DecodeThread.BARCODE_SCALED_FACTOR);
            }
            notifyResult((Result) message.obj);
        } else if (message.what == ViewIds.decode_failed) {
            barcodeBitmap = null;
            scaleFactor = 1.0f;
            notifyResult(null);
        } else if (message.what == ViewIds.execute_delay) {
            if (callback != null) {
                callback.onExecute();
            }
        }
    }
}
