package app.label;

import com.syrovia.editor.label.control.BaseControl;

import layout.LayoutInfo;

/**
 * Data page position of a label bound to a data file: current page of page count.
 */
public class PageInfo extends LayoutInfo {
    public PageInfo(BaseControl control, int current, int count) {
        super(control, current, count, 0);
    }
}
