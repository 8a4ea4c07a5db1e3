/*
 * Shows one label as a bitmap preview in a menu row: setLabel stores the label and a target pixel
 * box and calls refreshView, and initView renders the label at a dpi chosen so its millimetre size
 * fits inside that box.
 */
package app.label.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.BaseItem;

/**
 * Menu row (ItemMode.Customize) showing a preview of a label, drawn to fit the given size.
 */
public class LabelItemView extends BaseItem {
    protected LabelControl label;
    protected int widthPx;
    protected int heightPx;

    public LabelItemView() {
        super(null, null);
    }

    public void setLabel(LabelControl label, int widthPx, int heightPx) {
        this.label = label;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        refreshView();
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; any other recycled view is replaced by a new ImageView.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Example: a 50 x 30 mm label in a 400 x 300 px box gives 203.2 dpi by width and 254 by
        // height, and the smaller, 203.2, keeps the whole label inside. A missing label or any
        // zero size clears the image instead.
        if (label != null && widthPx > 0 && heightPx > 0 && label.getLabelWidth() > 0 && label.getLabelHeight() > 0) {
            // Dots per inch that make the label fit widthPx x heightPx.
            float dpi = Math.min(widthPx * 25.4f / label.getLabelWidth(), heightPx * 25.4f / label.getLabelHeight());
            imageView.setImageBitmap(label.renderBitmap(BaseControl.DrawResult.Preview, dpi));
        } else {
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
