package com.syrovia.excel;

/**
 * The data sheet a label is bound to: the file, the workbook read from it and the chosen sheet.
 */
public class ExcelData {

    /** Bare name of the data file. */
    public String fileName;
    public DzExcel excel;
    public DzExcel.DzSheet sheet;
    /** Name of the sheet, as stored in the label file. */
    public String sheetName;
    /** 1-based number of the sheet in its file. */
    public String sheetNumber;
    /** Folder of the workbook's pictures, with a trailing separator. */
    public String imagesDir;

    public ExcelData(String fileName, DzExcel excel, DzExcel.DzSheet sheet, String sheetName, String imagesDir) {
        this.fileName = fileName;
        this.excel = excel;
        this.sheet = sheet;
        this.sheetName = sheetName;
        this.sheetNumber = sheet != null ? sheet.id : null;
        this.imagesDir = imagesDir;
    }

    /** The same file with another of its sheets. */
    public ExcelData(ExcelData base, DzExcel.DzSheet sheet) {
        this(base.fileName, base.excel, sheet, sheet != null ? sheet.name : null, base.imagesDir);
    }
}
