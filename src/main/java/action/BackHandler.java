package action;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler shared by screens, fragments and dialogs. release() drops the callbacks
 * and messages still pending on it with this owner as token.
 */
public interface BackHandler {

    Handler HANDLER = new Handler(Looper.getMainLooper());

    default void release() {
        HANDLER.removeCallbacksAndMessages(this);
    }
}
