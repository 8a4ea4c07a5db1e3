/*
 * Shows recognised OCR text in an editable box and hands the edited text back to the caller.
 * onCreate reads the JSON held in the static pendingOcrText, turns it into plain text with
 * parseOcrText, puts that text in the box and moves the cursor to the end. Tapping the title
 * option passes the box's current text to the inherited listener's onOk and then closes the
 * screen.
 */
package com.syrovia.weida_label.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.weida_label.util.OCRData;
import com.google.gson.Gson;

import java.util.List;
import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;

public class DzOcrActivity extends DzActivity {

    private EditText textEdit;
    String resultText = "";

    private void bindViews() {
        textEdit = (EditText) findViewById(ViewIds.et_text);
        textEdit.setText("");
    }

    // 待解析的 OCR 结果 JSON
    static String pendingOcrText;

    /**
     * Gson maps the JSON onto OCRData.OcrData, and the words of each line are joined with "\n".
     * For example, lines "A" and "B" give "A\nB". The result is "" when the JSON parses to null or
     * has no lines. The newline is skipped while the text built so far is empty, so an empty first
     * line makes the next line start without a break.
     */
    private String parseOcrText(String ocrText){
        OCRData.OcrData orcData = new Gson().fromJson(ocrText, OCRData.OcrData.class);
        String rsString = "";
        if (orcData != null){
            List<OCRData.LineData> wordsResult = orcData.getWordsResult();
            if (wordsResult != null && wordsResult.size() > 0){
                for (OCRData.LineData word : wordsResult){
                    logger.d(word.words);
                    if(StringUtils.isEmpty(rsString)){
                        rsString = word.words;
                    }else{
                        rsString += ("\n" + word.words);
                    }
                }
            }
        }
        return rsString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_ocr);

        setTitleBack(StringIds.DzCommon_back, false);
        bindViews();
        // A null or empty pendingOcrText skips parsing and leaves resultText at "", which clears
        // the box.
        if(!TextUtils.isEmpty(pendingOcrText)){
            resultText = parseOcrText(pendingOcrText);
        }
        textEdit.setText(resultText);
        Editable etext = textEdit.getText();
        // Selection.setSelection needs a Spannable, so the cursor is only moved to the end when
        // the editable text is one.
        if (etext instanceof Spannable) {
            Selection.setSelection(etext, etext.length());
        }

        setTitle(StringIds.tool_action_ocr);
        setOptionText(StringIds.DzCommon_confirm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onTitleOptionClick(View v) {
        String text = textEdit.getText().toString();
        // listener is used without a null check, so the activity must have been started with one.
        listener.onOk(this, text);
        finish();
    }

}
