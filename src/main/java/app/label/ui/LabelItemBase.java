package app.label.ui;

import com.syrovia.view.menu.ActionItem;

/**
 * A list row that stands for one label file.
 */
public abstract class LabelItemBase extends ActionItem {
    protected final String labelName;

    public LabelItemBase(String labelName) {
        super(null, null);
        this.labelName = labelName;
    }

    /**
     * The label file's path.
     */
    public String getLabelName() {
        return labelName;
    }
}
