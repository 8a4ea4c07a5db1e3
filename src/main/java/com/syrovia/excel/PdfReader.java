/*
 * Renders each page of a PDF to a PNG in the output directory and presents the result as a
 * one-column DzExcel sheet whose cells refer to those images. open picks a default output
 * directory when none is given, and loadFile starts the workbook and its single sheet. loadPdf
 * then sets the sheet bounds and header, and addPageImages calls renderPage once per page,
 * recording each saved image under a row_col key. The dpi given to the constructor sets the pixel
 * size of every rendered page.
 */
package com.syrovia.excel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;
import com.syrovia.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PdfReader {

    public static final Logger2 LOGGER = Logger2.forName("DzPDF");
    public static final String[] extNames = {
            ".pdf",
    };
    protected final String outputDir;

    protected final int dpi;

    protected PdfReader(String outputDir, int dpi) {
        this.outputDir = FileUtils.withTrailingSlash(outputDir);
        this.dpi = dpi;
    }

    public static boolean isSupported(String fileName) {
        return DzExcel.isSupportedExtName(fileName, extNames);
    }

    private void loadPdf(File file, DzExcel.DzSheet sheet) {
        if (file == null) {
            return;
        }

        // try-with-resources closes the renderer before the descriptor; if opening fails, the
        // sheet keeps whatever onSheet gave it.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer pdfRenderer = new PdfRenderer(fd)) {
            int pageCount = pdfRenderer.getPageCount();

            sheet.firstCol = 1;
            // Row 1 holds the header and page i sits on row i + 2, so three pages give lastRow 4.
            sheet.lastRow = pageCount + 1;
            sheet.firstRow = 1;
            sheet.lastCol = 1;

            List<String> headers = new ArrayList<>();
            headers.add("Pdf");
            sheet.columnNames.add("Pdf");
            sheet.rows.add(headers);
            sheet.columnFlags = new boolean[]{false};
            // Marks the single column as one that holds images, while columnFlags leaves it
            // unflagged.
            sheet.imageColumns = new boolean[]{true};
            addPageImages(pdfRenderer, sheet);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static DzExcel open(String filePath, String outputDir, int dpi) {
        if (StringUtils.isEmpty(outputDir)) {
            // Without an output directory, images go to a directory named after the PDF's base
            // name plus ".images" under its parent directory; for a base name of report that is
            // report.images.
            outputDir = FileUtils.getParentDir(filePath) + FileUtils.getBaseName(filePath) + ".images";
            FileUtils.makeDirs(outputDir);
        }
        PdfReader loader = new PdfReader(outputDir, dpi);
        return loader.load(filePath);
    }

    private void addPageImages(PdfRenderer pdfRenderer, DzExcel.DzSheet sheet) {
        if (pdfRenderer == null) {
            return;
        }
        int pageCount = pdfRenderer.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            // The key is row_col: page 0 maps to "2_1" and page 1 to "3_1", matching the rows
            // below the header. A page whose render or save fails gets no entry, so its row has no
            // image.
            String key = (i + 2) + "_" + 1;
            String imagePath = renderPage(pdfRenderer, i);
            if (imagePath != null) {
                sheet.images.put(key, imagePath);
            }
        }
    }

    public String renderPage(PdfRenderer pdfRenderer, int pageIndex) {
        // An index past the last page returns null instead of letting openPage throw.
        if (pdfRenderer == null || pdfRenderer.getPageCount() <= pageIndex) {
            return null;
        }

        PdfRenderer.Page page = pdfRenderer.openPage(pageIndex);
        if (page != null) {
            int width = page.getWidth();
            int height = page.getHeight();

            int pdfPpi = dpi; //PDF的图片dpi
            // Page sizes are in points (1/72 inch), and the 25.4 factors cancel, so pixels =
            // points × dpi / 72, truncated by the cast. A 612 × 792 point page at 150 dpi gives
            // about 1275 × 1650 pixels.
            int expect = (int) (width / 72f * 25.4f * pdfPpi / 25.4);
            int expectHeight = (int) (height / 72f * 25.4f * pdfPpi / 25.4);
            Bitmap bitmap = Bitmap.createBitmap(expect, expectHeight, Bitmap.Config.ARGB_8888);
            // Painting white first means any area the render leaves unpainted comes out white
            // instead of transparent in the PNG.
            new Canvas(bitmap).drawColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            // Files are named by zero-based page index, so rendering again overwrites image0.png
            // and the rest. Only the file name is returned, so sheet.images holds names relative
            // to outputDir.
            String name = "image" + pageIndex + ".png";
            String imagePath = FileUtils.withTrailingSlash(outputDir) + name;
            boolean result = DzBitmap.saveToFile(bitmap, imagePath);
            if (result) {
                // The page is closed on both branches because PdfRenderer allows only one open
                // page at a time, and the next openPage would fail otherwise.
                page.close();
                bitmap.recycle();
                return name;
            }
            page.close();
            bitmap.recycle();
        }
        return null;
    }

    public DzExcel loadFile(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }

        try {
            DzExcel result = new DzExcel();
            result.beginLoad(file.getPath(), DzExcel.Type.PDF);

            DzExcel.DzSheet sheet = result.onSheet("Pdf", "1");
            // With no output directory the sheet gets no header, bounds or images.
            if (!TextUtils.isEmpty(outputDir)) {
                loadPdf(file, sheet);
            }
            // mapSheets is replaced with a map holding only this sheet, keyed by its normalized
            // name.
            result.mapSheets = new HashMap<>();
            result.mapSheets.put(StringUtils.normalizedKey(sheet.name), sheet);
            result.endLoad(false);

            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public DzExcel load(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return loadFile(new File(fileName));
    }

}
