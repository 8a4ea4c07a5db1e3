package com.syrovia.excel;

import android.text.TextUtils;

import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;

import j4.k_2;

import java.io.File;
import java.math.BigDecimal;

import jxl.biff.drawing.n_2;
import jxl.read.biff.z1;

import k4.z_2;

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
    protected void extractImages(j4.i_2 xlsSheet, DzExcel.DzSheet dzSheet) {
        // Nothing is written, and no directory is created, when imageNumber is 0 or less.
        int imageNumber = xlsSheet.e();
        if (imageNumber <= 0) {
            return;
        }

        FileUtils.makeDirs(outputDir);
        for (int i = 0; i < imageNumber; i++) {
            j4.f_2 image = xlsSheet.b(i);
            double firstColumn = image.b();
            double firstRow = image.a();
            String name = "image_" + ((n_2) image).f() + ".png";
            String imagePath = outputDir + name;
            // An image file that already exists counts as saved and is reused without being
            // written again.
            if (FileUtils.exists(imagePath) ||
                    DzExcel.savePicture(image.e(), imagePath)) {
                // Anchors are zero-based doubles; they are truncated and made 1-based. An anchor
                // at column 2.7, row 0.3 lands in cell row 1, column 3.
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

    /**
     * Returns the workbook even after a read error, with whatever sheets were loaded before it.
     * endLoad always runs, and errors while closing are ignored.
     */
    public DzExcel loadFile(File file) {
        k_2 workbook = null;
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }

        DzExcel excel = new DzExcel();
        excel.beginLoad(file.getPath(), DzExcel.Type.XLS);
        try {
            workbook = k_2.e(file);
            j4.i_2[] sheets = workbook.d();

            z_2 styles = ((z1) workbook).j();

            for (int i = 0; i < sheets.length; ++i) {
                j4.i_2 xlsSheet = sheets[i];
                String sheetName = xlsSheet.getName();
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
                excel.endLoad(false);
                if (workbook != null) {
                    workbook.c();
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
    protected void fillCells(j4.i_2 xlsSheet, DzExcel.DzSheet dzSheet, z_2 styles) {
        // 1、列数
        int columns = xlsSheet.c();
        // 2、行数
        int rows = xlsSheet.d();

        // 3、解析
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                j4.a_2 cell = xlsSheet.a(col, row);
                if (cell == null) {
                    continue;
                }

                String content = cell.f();
                if (cell instanceof j4.g_2) {
                    j4.g_2 cellNumber = (j4.g_2) cell;
                    // Only numeric cells whose style lookup gives null are reformatted.
                    // toPlainString avoids exponent notation, so 1.0E7 becomes "10000000".
                    if (cell instanceof jxl.read.biff.k_2 && styles != null
                            && styles.f(((jxl.read.biff.k_2) cell).m()) == null) {
                        BigDecimal value = BigDecimal.valueOf(cellNumber.getValue());
                        content = XlsxLoader.formatCellValue(value.toPlainString(), 0);
                    }
                }

                // Sheet cells are 1-based while the loop indices are 0-based.
                dzSheet.setCell(row + 1, col + 1, content);
            }
        }
    }

}
