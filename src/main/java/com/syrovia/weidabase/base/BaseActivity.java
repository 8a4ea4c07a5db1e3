/*
 * Base activity that joins each instance to a shared static message hub for its lifetime and fits
 * the content view around system bars and display cutouts. onCreate registers the instance's
 * handler with the hub and onDestroy removes it, so messages posted through the hub reach each
 * live activity. A message with code 0, also sent by onReady, calls the onHandlerMessage hook that
 * subclasses override.
 */
package com.syrovia.weidabase.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.syrovia.common.HandlerRegistry;
import com.syrovia.view.DzActivity;
import com.syrovia.view.MessageHandlers;

public class BaseActivity extends DzActivity {
    /**
     * 全局消息中心，Activity 创建时订阅，销毁时取消订阅。<br/>
     */
    public static final HandlerRegistry messageHub = new HandlerRegistry();

    protected Handler handler = MessageHandlers.create(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 0 triggers the hook; other codes are ignored here.
            switch (msg.what) {
                case 0:
                    onHandlerMessage();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private static WindowInsetsCompat consumeWindowInsets(final View v, final WindowInsetsCompat wic) {
        Insets collisions =
                wic.getInsets(WindowInsetsCompat.Type.displayCutout());
        Insets insets = wic.getInsets(WindowInsetsCompat.Type.systemBars());
        // Each side takes the larger of the cutout and system bar inset, e.g. cutout left 80 and
        // bar left 0 give left padding 80; top padding is always 0.
        v.setPadding(Math.max(collisions.left, insets.left), 0, Math.max(collisions.right, insets.right),
                Math.max(collisions.bottom, insets.bottom));
        // The returned insets have both types zeroed, so child views receive no system-bar or
        // cutout insets to pad for a second time.
        return new WindowInsetsCompat.Builder(wic)
                .setInsets(
                        WindowInsetsCompat.Type.systemBars(),
                        Insets.of(0, 0, 0, 0)
                )
                .setInsets(
                        WindowInsetsCompat.Type.displayCutout(),
                        Insets.of(0, 0, 0, 0)
                )
                .build();
    }

    @Override
    public void applyNavigationBarInsets(final int bottomMargin) {
        View baseLayout = findViewById(android.R.id.content);
        // 按系统栏和刘海区域设置内边距，并消费这些 insets
        ViewCompat.setOnApplyWindowInsetsListener(baseLayout, (v, wic) -> consumeWindowInsets(v, wic));
    }

    public void onHandlerMessage() {
    }

    @Override
    public void onReady() {
        super.onReady();
        // DzActivity calls onReady when the app language changed: code 0 refreshes the texts.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHub.register(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageHub.unregister(handler);
    }
}
