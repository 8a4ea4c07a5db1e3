// Stand-in for the camera scan screen (no camera here): the code is typed in a dialog and handed
// back as the scanned text; a cancelled dialog reports nothing.
package scan;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import app.resource2.StringIds;

public class Scanner {

    public void start(Context context, ScanTask.Listener listener) {
        EditText input = new EditText(context);
        input.setSingleLine();
        new AlertDialog.Builder(context)
                .setTitle(StringIds.DzScanner_scan_manual_input_dialog_title)
                .setView(input)
                .setNegativeButton(StringIds.DzCommon_cancel, null)
                .setPositiveButton(StringIds.DzCommon_confirm, (dialog, which) -> {
                    if (listener != null) {
                        listener.onResult(new ScanTask.Result(input.getText().toString(), null));
                    }
                })
                .show();
    }
}
