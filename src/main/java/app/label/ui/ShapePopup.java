package app.label.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzPopupViews;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;

/**
 * Bottom popup choosing the shape to insert: 0 line, 1 rectangle, 2 round rectangle, 3 ellipse,
 * 4 circle (the option views' tags).
 */
public class ShapePopup extends DzPopupViews.PopupView {

    public interface Callback {
        void onSelected(int id);
    }

    public ShapePopup(Activity activity, Callback callback) {
        super(LayoutInflater.from(activity).inflate(LayoutRes.layout_shape_popup, null));
        ViewGroup options = rootView.findViewById(ViewIds.popup_bottom_layout);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            option.setOnClickListener(v -> {
                // A second tap while the popup closes finds it dismissing and picks nothing.
                if (dismissAnimated()) callback.onSelected(Integer.parseInt((String) v.getTag()));
            });
        }
        rootView.findViewById(ViewIds.cancel_view).setOnClickListener(v -> dismiss());
    }
}
