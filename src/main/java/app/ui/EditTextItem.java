/*
 * A list row holding one editable field whose content is copied into the item's text on every edit
 * and read back with getText. The row's EditText and its current listener are cached in a
 * ViewHolder kept as the view's tag, so recycled views skip the lookup.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syrovia.view.menu.ActionItem;

import app.resource2.ViewIds;
import app.drawable.LayoutRes;

public class EditTextItem extends ActionItem {

    private String text;

    public EditTextItem(String text) {
        super(null, null);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_edittext_item, null);
            viewHolder = new ViewHolder();
            viewHolder.editText = convertView.findViewById(ViewIds.et_net_data_api);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may still carry the watcher of another item. Without this removal,
        // setText would write this item's text into that item, and listeners would pile up.
        if (viewHolder.watcher != null) {
            viewHolder.editText.removeTextChangedListener(viewHolder.watcher);
        }
        // The text is set before the new watcher is attached, so loading it does not fire
        // afterTextChanged.
        viewHolder.editText.setText(text);
        viewHolder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the item's copy current, so getText returns the typed value even after the
                // row scrolls away.
                text = s.toString();
            }
        };
        viewHolder.editText.addTextChangedListener(viewHolder.watcher);
        return convertView;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }

    public static class ViewHolder {
        private EditText editText;
        /**
         * The watcher currently attached to the field, kept so the next binding can detach it.
         */
        private TextWatcher watcher;
    }
}
