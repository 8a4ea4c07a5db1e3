/*
 * Callback for a position change in a view, given the old and new positions and the kind of
 * change.
 */
package view.ios;

import android.view.View;

import com.syrovia.view.ios.IOSStyleView;

/**
 * 改变监听
 */
public interface ChangeListener {
    void onChange(View view, int oldPos, int newPos, IOSStyleView.OnChangeType type);
}
