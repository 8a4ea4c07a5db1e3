/*
 * Reads .xls and .xlt workbooks through the jxl library into a DzExcel with one DzSheet per
 * worksheet. It copies each cell's text at 1-based coordinates and exports embedded images to the
 * output directory. open builds a reader, and loadFile walks the sheets, calling fillCells and
 * then extractImages for each one. endLoad runs in a finally block, so a workbook that fails
 * partway still returns with the sheets read before the failure.
 */
package com.syrovia.excel;

import android.text.TextUtils;

import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;

import jxl.Workbook;

import java.io.File;
import java.math.BigDecimal;

import jxl.biff.FormattingRecords;
import jxl.biff.drawing.Drawing;
import jxl.read.biff.WorkbookParser;

/**
 * XLS文件IO读取库
 */
public class XlsReader {

    public static final Logger2 LOGGER = Logger2.forName("DzXLS");
    public static final String[] extNames = {
            ".xls",
            ".xlt",
    };

    public static boolean isSupported(String fileName) {
        return DzExcel.isSupportedExtName(fileName, extNames);
    }

    protected final String outputDir;

    protected XlsReader(String outputDir) {
        this.outputDir = FileUtils.withTrailingSlash(outputDir);
    }

    /**
     * 导出工作表中的图片到输出目录
     */
    protected void extractImages(jxl.Sheet xlsSheet, DzExcel.DzSheet dzSheet) {
        // A sheet without images returns before the output directory is created.
        int imageNumber = xlsSheet.getNumberOfImages();
        if (imageNumber <= 0) {
            return;
        }

        FileUtils.makeDirs(outputDir);
        for (int i = 0; i < imageNumber; i++) {
            jxl.Image image = xlsSheet.getDrawing(i);
            double firstColumn = image.getColumn();
            double firstRow = image.getRow();
            // The file name comes from the drawing's object id; if a file with that name already
            // exists, it is used as is and not rewritten.
            String name = "image_" + ((Drawing) image).getObjectId() + ".png";
            String imagePath = outputDir + name;
            if (FileUtils.exists(imagePath) ||
                    DzExcel.savePicture(image.getImageData(), imagePath)) {
                // jxl positions are zero-based and may be fractional, so truncating and adding 1
                // gives the 1-based cell under the image's top-left corner; row 2.6 becomes row 3.
                int row = (int) firstRow + 1;
                int col = (int) firstColumn + 1;

                dzSheet.putImage(row, col, FileUtils.getFileName(imagePath));
            }
        }
    }

    public static DzExcel open(String fullPath, String outputDir) {
        XlsReader load = new XlsReader(outputDir);
        return load.load(fullPath);
    }

    public DzExcel loadFile(File file) {
        Workbook workbook = null;
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }

        DzExcel excel = new DzExcel();
        // beginLoad runs before the try, so a workbook object exists to return even when jxl
        // cannot open the file.
        excel.beginLoad(file.getPath(), DzExcel.Type.XLS);
        try {
            workbook = Workbook.getWorkbook(file);
            jxl.Sheet[] sheets = workbook.getSheets();

            // The cast assumes the workbook is jxl's WorkbookParser; its formatting records feed
            // the number-format check in fillCells.
            FormattingRecords styles = ((WorkbookParser) workbook).getFormattingRecords();

            for (int i = 0; i < sheets.length; ++i) {
                jxl.Sheet xlsSheet = sheets[i];
                String sheetName = xlsSheet.getName();
                // Sheet ids are 1-based position strings: "1", "2" and so on.
                DzExcel.DzSheet dzSheet = excel.onSheet(sheetName, "" + (i + 1));

                fillCells(xlsSheet, dzSheet, styles);

                if (!TextUtils.isEmpty(outputDir)) {
                    extractImages(xlsSheet, dzSheet);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                // endLoad runs even after a parse failure, and any error from it or from closing
                // the workbook is ignored, so the partial workbook is still returned.
                excel.endLoad(false);
                if (workbook != null) {
                    workbook.close();
                }
            } catch (Throwable e) {
                // do nothing...
            }
        }
        return excel;
    }

    public DzExcel load(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return loadFile(new File(fileName));
    }

    /**
     * 填充单元格内容
     */
    protected void fillCells(jxl.Sheet xlsSheet, DzExcel.DzSheet dzSheet, FormattingRecords styles) {
        // 1、列数
        int columns = xlsSheet.getColumns();
        // 2、行数
        int rows = xlsSheet.getRows();

        // 3、解析
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // jxl's getCell takes the column first and the row second.
                jxl.Cell cell = xlsSheet.getCell(col, row);
                if (cell == null) {
                    continue;
                }

                String content = cell.getContents();
                if (cell instanceof jxl.NumberCell) {
                    jxl.NumberCell cellNumber = (jxl.NumberCell) cell;
                    // When the formatting records give no number format for the cell's XF index,
                    // the text is rebuilt from the raw double instead of getContents.
                    // BigDecimal.valueOf with toPlainString avoids exponent notation, so 1.0E7
                    // becomes "10000000" and 0.1 stays "0.1" before formatCellValue is applied.
                    if (cell instanceof jxl.read.biff.CellValue && styles != null
                            && styles.getNumberFormat(((jxl.read.biff.CellValue) cell).getXFIndex()) == null) {
                        BigDecimal value = BigDecimal.valueOf(cellNumber.getValue());
                        content = XlsxLoader.formatCellValue(value.toPlainString(), 0);
                    }
                }

                // Coordinates shift from jxl's zero-based indexes to the sheet's 1-based ones.
                dzSheet.setCellText(row + 1, col + 1, content);
            }
        }
    }

}
