/*
 * Passes a copy of its launch intent to TitleBarHelper.dispatchIntent and, only when that call
 * returns 2, on to the printer singleton's handleIntent.
 */
package com.syrovia.nfcmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrovia.common.TitleBarHelper;
import com.syrovia.printer.DzPrinterImpl;

public class NFCManagerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        if (TitleBarHelper.dispatchIntent(this, "com.syrovia.manager.EXTRA_NDEF_INTENT", intent) == 2) {
            DzPrinterImpl.getInstance().handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closing on the first resume, after onCreate has handled the intent, keeps the activity
        // from staying on screen.
        finish();
    }
}
