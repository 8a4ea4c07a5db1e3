/*
 * Builds one row of a label list from a label file path. initView inflates or reuses the row,
 * loads the file into its LabelView to show the name with the label's width and height, and wires
 * the share and delete buttons to forward taps to the enclosing AdapterView.
 */
package app.label.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;

/**
 * Row of a label list: a preview of the label, its name and size, and share and delete buttons.
 * Taps on the buttons reach the list's item click listener with the button as the view.
 */
public class LabelTemplateItemView extends LabelItemBase {
    protected final Context context;

    public LabelTemplateItemView(Context context, String path) {
        super(path);
        this.context = context;
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        // Inflates only when there is no view to recycle; a recycled row is filled again in place
        // and its button listeners replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutRes.layout_item_label_template, parent, false);
        }
        LabelView labelView = (LabelView) convertView.findViewById(ViewIds.label_view_editor);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        TextView nameView = (TextView) convertView.findViewById(ViewIds.item_label_name);
        // When the file fails to load, the stored path itself is shown as the name.
        if (labelView.load(labelName)) {
            LabelControl label = labelView.getLabelControl();
            // Shows the label name followed by width x height in parentheses, each formatted by
            // EditorLength.
            nameView.setText(labelView.getLabelName() + " (" + new EditorLength(label.getLabelWidth()).toDisplayString()
                    + " x " + new EditorLength(label.getLabelHeight()).toDisplayString() + ")");
        } else {
            nameView.setText(labelName);
        }
        // The row view is captured so the position is looked up at tap time; a recycled row then
        // reports the position it holds now, not the one it had when first bound.
        final View row = convertView;
        View.OnClickListener forward = v -> {
            // Nothing happens when the parent is not an AdapterView or the row is no longer in the
            // list (INVALID_POSITION).
            if (parent instanceof AdapterView) {
                AdapterView list = (AdapterView) parent;
                int position = list.getPositionForView(row);
                if (position != AdapterView.INVALID_POSITION) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
        };
        convertView.findViewById(ViewIds.item_label_share).setOnClickListener(forward);
        convertView.findViewById(ViewIds.item_label_delete).setOnClickListener(forward);
        return convertView;
    }
}
