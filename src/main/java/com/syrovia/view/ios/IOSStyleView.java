package com.syrovia.view.ios;

/**
 * Common names of the iOS-style controls.
 */
public interface IOSStyleView {

    /**
     * What caused a control's value to change: a tap on a segment, or the previous / next button
     * of a stepper.
     */
    enum OnChangeType {
        UIClick,
        UIPrev,
        UINext
    }
}
