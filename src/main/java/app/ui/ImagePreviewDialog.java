/*
 * A popup that shows a bitmap scaled to the full screen width, with a save button and a background
 * that dismisses it with an animation.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.ViewUtils;
import com.syrovia.common.ImageSaver;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzPopupViews;

import app.resource2.ViewIds;
import app.drawable.LayoutRes;

public class ImagePreviewDialog extends DzPopupViews.PopupView {

    private DzActivity activity2;
    private Bitmap bitmap;

    public ImagePreviewDialog(DzActivity activity2, Bitmap bitmap) {
        // The layout is inflated before the fields are set, but initViews runs only after both are
        // assigned, because it reads them.
        super(LayoutInflater.from(activity2).inflate(LayoutRes.layout_image_preview_dialog, null));
        this.activity2 = activity2;
        this.bitmap = bitmap;
        initViews(rootView);
    }

    private void initViews(View rootView) {
        ImageView imageView = rootView.findViewById(ViewIds.dialog_image_view);
        if (bitmap != null) {
            int screenWidth = ViewUtils.getScreenWidth(activity2);
            int oldWidth = bitmap.getWidth();
            int oldHeight = bitmap.getHeight();
            // The zero-width check avoids dividing by zero. The height keeps the bitmap's ratio,
            // worked out in doubles so no fraction is lost early; for example, a 1080 px screen
            // and a 540 by 300 bitmap give 600. A null bitmap leaves the image view empty at its
            // layout size.
            if (oldWidth > 0) {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = (int) ((double) screenWidth / (double) oldWidth * (double) oldHeight);
            }
            imageView.setImageBitmap(bitmap);
        }

        LinearLayout imageDownload = rootView.findViewById(ViewIds.dialog_image_download);
        imageDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves whatever the image view currently displays, converted to bytes, rather
                // than reading the bitmap field.
                Drawable drawable = imageView.getDrawable();
                ImageSaver.saveImage(activity2, DzBitmap.toBytes(drawable), "");
            }
        });

        RelativeLayout backLayout = rootView.findViewById(ViewIds.bg_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimated();
            }
        });
    }
}
