// Stand-in for the camera scan screen (no camera here): the code is typed in a dialog, or read from
// a picked picture through barcode.decode, and handed back as the scanned text; a cancelled dialog
// or picker reports nothing, and a picture with no code says so.
package scan;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrovia.common.ActivityHelper;

import java.io.InputStream;

import app.resource2.StringIds;
import barcode.decode.DecodeHandler;

public class Scanner {

    public void start(Context context, ScanTask.Listener listener) {
        EditText input = new EditText(context);
        input.setSingleLine();
        new AlertDialog.Builder(context)
                .setTitle(StringIds.DzScanner_scan_manual_input_dialog_title)
                .setView(input)
                .setNegativeButton(StringIds.DzCommon_cancel, null)
                .setNeutralButton(StringIds.DzScanner_title_album, (dialog, which) -> pickPicture((ComponentActivity) context, listener))
                .setPositiveButton(StringIds.DzCommon_confirm, (dialog, which) -> {
                    if (listener != null) {
                        listener.onResult(new ScanTask.Result(input.getText().toString(), null));
                    }
                })
                .show();
    }

    private static void pickPicture(ComponentActivity activity, ScanTask.Listener listener) {
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("scan.Scanner.picture", new ActivityResultContracts.GetContent(), uri -> {
            launcher[0].unregister();
            if (uri != null) {
                decodePicture(activity, uri, listener);
            }
        });
        launcher[0].launch("image/*");
    }

    private static void decodePicture(Context context, Uri uri, ScanTask.Listener listener) {
        Bitmap bitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DecodeHandler[] handler = new DecodeHandler[1];
        handler[0] = new DecodeHandler(result -> {
            handler[0].stop();
            if (result == null) {
                ActivityHelper.showToast(StringIds.DzScanner_msg_decode_image_fail);
            } else if (listener != null) {
                listener.onResult(new ScanTask.Result(result.getText(), result.getBarcodeFormat()));
            }
        }, null, null, null, null);
        handler[0].decodeBitmap(bitmap);
    }
}
