package model;

import java.util.Map;

/**
 * One row of a data preview list.
 */
public class SheetRowData {

    /** Sheet row number; 0 is the header row. */
    public int rowIndex;
    public int columnCount;
    /** 0-based column to cell text. */
    public Map<Integer, String> cells;
    /** 0-based column to the file name of the cell's picture. */
    public Map<Integer, String> images;
}
