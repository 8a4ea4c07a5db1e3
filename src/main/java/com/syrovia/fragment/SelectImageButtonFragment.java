/*
 * Builds a horizontal row of image-and-label buttons from two parallel lists and reports the
 * tapped position to a listener. onCreateView inflates the layout, and buildButtons sizes each
 * button as a square of at most 80 dp, shrinking the buttons to fit the screen width. It then adds
 * one ImageTextView per pair, with a click handler that forwards that pair's index.
 */
package com.syrovia.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrovia.common.ViewUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.view.DzBaseFragment;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.view.ImageTextView;

import java.util.List;

public class SelectImageButtonFragment extends DzBaseFragment {

    private final List<Drawable> images;
    private final List<String> labels;
    private final OnImageSelectListener listener;

    public interface OnImageSelectListener {
        void onSelect(int index);
    }

    /**
     * With no lists, buildButtons returns early and the layout stays without buttons.
     */
    public SelectImageButtonFragment() {
        this(null, null, null);
    }

    /**
     * images and labels are parallel: the drawable and text at the same index form one button, and
     * that index is what the listener receives.
     */
    public SelectImageButtonFragment(List images, List labels, OnImageSelectListener listener) {
        this.images = images;
        this.labels = labels;
        this.listener = listener;
    }

    private void buildButtons(View container) {
        // Builds nothing unless both lists exist, are non-empty and have the same size.
        if (images == null || labels == null || images.size() == 0 || labels.size() == 0 || images.size() != labels.size()) {
            return;
        }
        Context context = DzApplication.getContext();
        float dm = ViewUtils.getDensity(context);
        LinearLayout itemBorder = container.findViewById(ViewIds.linear_item_border);
        int itemCount = images.size();
        // There is one gap before each item plus one after the last, so four items have five gaps.
        int paddingCount = itemCount + 1;

        int screenWidth = ViewUtils.getScreenWidth(context);
        // Each button is at most 80 dp square, and 16 dp per gap is reserved when checking whether
        // that fits.
        int maxItemWidth = (int)(80 * dm);
        int lrMargin = (int)(16 * dm);
        lrMargin *= paddingCount;
        // Example at 1080 px wide, density 3, 4 items: items are 240 px and margins total 48 × 5 =
        // 240 px. 1080 <= 960 + 240, so the items shrink to (1080 − 240) / 4 = 210 px.
        if (screenWidth <= (maxItemWidth * itemCount + lrMargin)) {
            maxItemWidth = (screenWidth - lrMargin) / itemCount;
        }

        // Spare width split per gap and halved, because it is applied on both sides of each item.
        // In the example, (1080 − 840) / 5 / 2 = 24 px.
        int padding = (screenWidth - (maxItemWidth * itemCount)) / paddingCount / 2;
        itemBorder.setPadding(padding, 0, padding, 0);
        // One LayoutParams object is shared by every button, so each gets the same square size,
        // equal weight and side margins.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(maxItemWidth, maxItemWidth);
        p.weight = 1;
        p.gravity = Gravity.CENTER_VERTICAL;
        p.setMargins(padding, 0, padding, 0);

        for (int i = 0; i < itemCount; ++i) {
            ImageTextView itv = new ImageTextView(getContext());
            itv.setImageDrawable(images.get(i));
            itv.setText(labels.get(i));
            itv.setLayoutParams(p);
            // The loop counter is copied so that each click lambda captures its own index.
            int index = i;
            itv.setOnClickListener(view -> {
                onButtonClick(index, view);
            });

            itemBorder.addView(itv);
        }
    }

    private void onButtonClick(int index, View view) {
        if (listener != null) {
            listener.onSelect(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.layout_select_image_button_dialog, container, false);
        buildButtons(root);
        return root;
    }

}
