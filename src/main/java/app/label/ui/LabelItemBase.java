package app.label.ui;

import com.syrovia.view.menu.ActionItem;

/**
 * A row of a label list; its name is the label file's path.
 */
public abstract class LabelItemBase extends ActionItem {

    public LabelItemBase(Object icon, String labelPath) {
        super(icon, labelPath);
    }

    public String getLabelName() {
        return (String) itemName;
    }
}
