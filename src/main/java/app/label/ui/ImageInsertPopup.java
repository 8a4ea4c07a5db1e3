package app.label.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzPopupViews;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;

/**
 * Bottom popup asking where an inserted image comes from: "PHOTO" (gallery) or "LOGO" (logo
 * list). The option views carry these words as their tags.
 */
public class ImageInsertPopup extends DzPopupViews.PopupView {

    public interface Callback {
        void onSelected(String content);
    }

    public ImageInsertPopup(Activity activity, Callback callback) {
        super(LayoutInflater.from(activity).inflate(LayoutRes.layout_image_insert_popup, null));
        ViewGroup options = rootView.findViewById(ViewIds.popup_bottom_layout);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            option.setOnClickListener(v -> {
                // A second tap while the popup closes finds it dismissing and picks nothing.
                if (dismissAnimated()) callback.onSelected((String) v.getTag());
            });
        }
        rootView.findViewById(ViewIds.cancel_view).setOnClickListener(v -> dismiss());
    }
}
