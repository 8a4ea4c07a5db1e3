// Stand-in for the camera (a device; none here): get() finds no camera, so the decode loop
// (barcode.decode.DecodeHandler) takes no preview frames; decoding an image needs no camera.
package camera;

import android.graphics.Rect;
import android.os.Handler;

import com.google.zxing.PlanarYUVLuminanceSource;

public final class CameraManager {

    /** The opened camera; there is none here. */
    public static CameraManager get() {
        return null;
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    /** Would post one NV21 preview frame to handler as Message{what, arg1=width, arg2=height, obj=byte[]}. */
    public void requestPreviewFrame(Handler handler, int what) {
    }

    public Rect getFramingRect() {
        return null;
    }

    /** The part of a preview frame inside the framing rectangle, as zxing reads it. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect framing) {
        return new PlanarYUVLuminanceSource(data, width, height, framing.left, framing.top,
                framing.width(), framing.height(), false);
    }
}
