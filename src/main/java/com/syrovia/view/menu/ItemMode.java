package com.syrovia.view.menu;

/**
 * How ItemsBuilder frames a row of a group.
 */
public enum ItemMode {
    /**
     * Full-width rows with a separator line above and below the group.
     */
    Rectangle,
    /**
     * Rows drawn as one inset card per group, its first row with rounded top corners and its last
     * row with rounded bottom corners.
     */
    RoundedRectangle,
    /**
     * The row is placed as it is: no background, divider, header or footer is added for it.
     */
    Customize
}
