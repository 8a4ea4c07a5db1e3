/*
 * Holds a label's mirror layout as plain bean state: a mode, row and column counts, the gaps
 * between copies, a multi-row print flag and the page width and height. Every numeric field is
 * zero and the flag false until set.
 */
package app.label;

import com.syrovia.editor.label.control.LabelControl;

/**
 * Mirror (repeat) layout of a label: how many copies in rows and columns, at which gaps, on a page
 * of the label's size.
 */
public class MirrorInfo {
    /**
     * Starts as None, so a fresh instance reports inactive until a mode is set.
     */
    private LabelControl.MirrorMode mirrorMode = LabelControl.MirrorMode.None;
    private int rowCount;
    private int colCount;
    private float rowGap;
    private float colGap;
    private boolean multirowPrint;
    private float width;
    private float height;

    public LabelControl.MirrorMode getMirrorMode() { return mirrorMode; }
    public void setMirrorMode(LabelControl.MirrorMode mirrorMode) { this.mirrorMode = mirrorMode; }
    /**
     * Reads the same field as getMirrorMode.
     */
    public LabelControl.MirrorMode getMode() { return mirrorMode; }
    /**
     * Both null and None count as inactive, so callers can test this instead of comparing the mode
     * themselves.
     */
    public boolean isActive() { return mirrorMode != null && mirrorMode != LabelControl.MirrorMode.None; }
    public int getRowCount() { return rowCount; }
    public void setRowCount(int rowCount) { this.rowCount = rowCount; }
    public int getColCount() { return colCount; }
    public void setColCount(int colCount) { this.colCount = colCount; }
    public float getRowGap() { return rowGap; }
    public void setRowGap(float rowGap) { this.rowGap = rowGap; }
    public float getColGap() { return colGap; }
    public void setColGap(float colGap) { this.colGap = colGap; }
    public boolean isMultirowPrint() { return multirowPrint; }
    public void setMultirowPrint(boolean multirowPrint) { this.multirowPrint = multirowPrint; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
}
