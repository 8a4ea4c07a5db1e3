package model;

/**
 * One column of the data sheet in the column picker.
 */
public class ColumnItem {

    public int index;
    public String name;
    /** The column holds pictures. */
    public boolean nextHasValue;
    /** A control of the label already shows this column. */
    public boolean used;
    /** 3: picture column that nothing uses yet; 0 otherwise. */
    public int mode;
    public boolean selected;
}
