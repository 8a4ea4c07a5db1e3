/*
 * Callback that receives an action code, a data value, a which index and the view.
 */
package app.listener;

import android.view.View;

/**
 * 改变监听器
 */
public interface ViewChangeListener {
    public void onChanged(int action, int data, int which, View view);
}
