package app.label.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.view.LabelView;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;

/**
 * A label file shown as a row: its thumbnail, name and size, and share and delete buttons. A tap
 * on a button reaches the list's item click listener with the button as the clicked view.
 */
public class LabelTemplateItemView extends LabelItemBase {

    public LabelTemplateItemView(Context context, String labelPath) {
        super(null, labelPath);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_label_template, parent, false);
        String path = getLabelName();
        ((LabelView) view.findViewById(ViewIds.label_view_editor)).openLabel(path);
        LabelsManager.LabelInfo info = LabelsManager.loadLabelInfo(path);
        String name = info != null && info.labelName != null ? info.labelName : FileUtils.getBaseName(path);
        ((TextView) view.findViewById(ViewIds.item_label_name)).setText(name);
        ((TextView) view.findViewById(ViewIds.label_title_size)).setText(
                info != null ? info.labelWidth + " x " + info.labelHeight + " mm" : "");
        view.findViewById(ViewIds.item_label_share).setOnClickListener(v -> performItemClick(v, parent));
        view.findViewById(ViewIds.item_label_delete).setOnClickListener(v -> performItemClick(v, parent));
        return view;
    }

    private static void performItemClick(View button, ViewGroup parent) {
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(button);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(button, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
