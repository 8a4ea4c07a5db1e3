package com.syrovia.view.menu;

import android.view.View;

/**
 * A row that takes taps: ItemsAdapter hands a tap on the row to onClick.
 */
public abstract class ActionItem extends BaseItem implements View.OnClickListener {

    private boolean checked;

    public ActionItem(Object icon, Object name) {
        super(icon, name);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only stores the state; the row shows it the next time it is bound.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
