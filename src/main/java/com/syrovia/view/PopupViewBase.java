/*
 * Base for popup views; its constructor passes null to the DzPopupViews.PopupView constructor.
 */
package com.syrovia.view;

public abstract class PopupViewBase extends DzPopupViews.PopupView {

    protected PopupViewBase() {
        super(null);
    }
}
