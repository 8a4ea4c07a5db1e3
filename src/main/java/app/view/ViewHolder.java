/*
 * Shows a single-wheel picker inside a container view: the constructor keeps the config, setItems
 * supplies the wheel's items, show builds and attaches the view, and dismiss detaches it. The
 * picked index lives in a field that the wheel listener updates and the submit button reads.
 */
package app.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrovia.view.ViewUtils;
import com.syrovia.view.wheelView.view.WheelView;

import java.util.List;

import app.picker.PickerConfig;
import app.resource2.ViewIds;
import wheeladapter.ListWheelAdapter;

/**
 * The options picker of a PickerConfig: its layout (config.layoutRes) is laid over
 * config.container with a wheel of the first option list; confirm reports the picked index to
 * config.listener and closes, cancel or a tap outside only closes.
 */
public class ViewHolder {
    private final PickerConfig config;
    private List options1;
    private int selected;
    private View rootView;

    public ViewHolder(PickerConfig config) {
        this.config = config;
    }

    /**
     * Only the first list is kept; options2 and options3 are ignored.
     */
    public void setItems(List options1, List options2, List options3) {
        this.options1 = options1;
    }

    public void show() {
        // Inflated with the container as parent so its layout params apply, but not attached;
        // addView at the end of show attaches it.
        rootView = LayoutInflater.from(config.context).inflate(config.layoutRes, config.container, false);
        WheelView wheel = rootView.findViewById(ViewIds.options1);
        wheel.setAdapter(new ListWheelAdapter(options1));
        wheel.setCyclic(config.cyclic1);
        // A preset index past the end of the list falls back to 0, for example selectedOption1 5
        // with three items starts at 0; with no list the preset is used as given.
        selected = options1 == null || config.selectedOption1 < options1.size() ? config.selectedOption1 : 0;
        wheel.setCurrentItem(selected);
        wheel.setOnItemSelectedListener(index -> selected = index);
        TextView title = rootView.findViewById(ViewIds.tvTitle);
        title.setText(config.title);
        rootView.findViewById(ViewIds.btnCancel).setOnClickListener(v -> dismiss());
        rootView.findViewById(ViewIds.outmost_container).setOnClickListener(v -> {
            if (config.cancelable) dismiss();
        });
        rootView.findViewById(ViewIds.btnSubmit).setOnClickListener(v -> {
            // The view is removed before the listener runs, and the second and third indexes are
            // always reported as 0.
            dismiss();
            if (config.listener != null) {
                config.listener.onChanged(selected, 0, 0, v);
            }
        });
        config.container.addView(rootView);
    }

    public void dismiss() {
        ViewUtils.removeFromParent(rootView);
    }
}
