/*
 * Voice input screen that turns speech into editable text and returns it to the caller. start asks
 * for microphone permission and opens the screen only once it is granted. Holding the button
 * starts speechRecognizer, which reports text through onResult. onResult adds that text at the
 * cursor on the main thread. The activity's pause and resume are passed on to the recognizer, and
 * the title option hands the box's text to listener.onOk and closes the screen.
 */
package com.syrovia.weida_label.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.PermissionHelper;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.MessageHandlers;
import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;

public class DzSpeechActivity extends DzActivity implements Speech.SpeechRecognizer.Listener {
    /**
     * RECORD_AUDIO is the only permission asked for before the screen opens.
     */
    private static final String[] PERMISSIONS = new String[] { Manifest.permission.RECORD_AUDIO };

    private EditText textEdit;
    private ImageView pressButton;
    private TextView statusText;

    private void bindViews() {
        textEdit = (EditText) findViewById(ViewIds.et_text);
        pressButton = (ImageView) findViewById(ViewIds.iv_press);
        statusText = (TextView) findViewById(ViewIds.tv_text);
    }

    /**
     * startActivityClass is called only from the permission callback's onSuccess.
     */
    public static void start(final CmActivity activity, final DzActivity.Listener result) {
        PermissionHelper.requestPermissions(activity, PERMISSIONS, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccess(String[] permissions) {
                startActivityClass(DzSpeechActivity.class, activity, result);
            }
        });
    }

    /**
     * The recognizer is built while the activity is constructed, with this activity as its
     * listener, so it exists before onCreate wires the touch handler.
     */
    private Speech.SpeechRecognizer speechRecognizer = new Speech.SpeechRecognizer(this);

    /**
     * The work is posted to the main handler because EditText may only be changed on the UI
     * thread.
     */
    @Override
    public void onResult(final String contents) {
        MessageHandlers.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Editable etext = textEdit.getEditableText();
                int index = textEdit.getSelectionStart();
                // A cursor inside the text inserts the result there. For example, "ab" with the
                // cursor at 1 and "X" gives "aXb". A cursor at the end (index equal to length) or
                // no selection (-1) appends instead, so the result is still "abX".
                if (index >= 0 && index < etext.length()) {
                    etext.insert(index, contents);
                } else {
                    etext.append(contents);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_speech);

        setTitleBack(StringIds.DzCommon_back, false);
        bindViews();

        // Press to record, release or cancel to stop. Returning true on ACTION_DOWN keeps the
        // following ACTION_UP or ACTION_CANCEL coming to this listener; all other actions return false.
        pressButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        speechRecognizer.startListening(DzSpeechActivity.this);
                        statusText.setText(StringIds.release_and_stop_record);
                        pressButton.setBackgroundResource(DrawableResources.toolbtn_speeching);
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        speechRecognizer.stopListening();
                        pressButton.setBackgroundResource(DrawableResources.toolbtn_speech);
                        statusText.setText(StringIds.press_and_start_record);
                        return true;
                }
                return false;
            }
        });

        setOptionText(StringIds.wd_finish);

        setTitle(StringIds.tool_action_speech);
    }

    @Override
    protected void onPause() {
        // The recognizer is paused before super.onPause and resumed after super.onResume.
        speechRecognizer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        speechRecognizer.resume();
    }

    /**
     * listener is used without a null check, so start must have supplied one.
     */
    @Override
    public void onTitleOptionClick(View v) {
        String text = textEdit.getText().toString();
        listener.onOk(this, text);
        finish();
    }

}
