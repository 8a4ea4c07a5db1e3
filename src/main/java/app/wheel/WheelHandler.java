/*
 * Turns the codes sent by the wheel tasks into calls on the view: 1000 redraws, 2000 starts a
 * fling smooth scroll and 3000 reports the selected item. These calls run on the thread whose
 * Looper created the handler.
 */
package app.wheel;

import android.os.Handler;
import android.os.Message;

import com.syrovia.view.wheelView.view.WheelView;

public final class WheelHandler extends Handler {
    private final WheelView wheelView;

    public WheelHandler(WheelView wheelView) {
        super();
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                this.wheelView.invalidate();
                break;
            case 2000:
                this.wheelView.smoothScroll(WheelView.ACTION.FLING);
                break;
            case 3000:
                this.wheelView.onItemSelected();
        }
    }
}
