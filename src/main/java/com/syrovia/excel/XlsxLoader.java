/*
 * Reads an .xlsx-style workbook from a zip archive into a DzExcel. loadFile opens the zip and
 * reads the shared string table, the number formats with the cell-style list, and the cell-image
 * map. It then walks the sheets in workbook order and fills each DzSheet with formatted cell text.
 * Numeric cells are rendered either by the built-in switch in formatCellValue or by the custom
 * pattern handling in applyNumberFormat, and both use toJavaDate for date and time formats.
 * Pictures come from two places: DISPIMG formulas, resolved through imageTargets, which
 * loadCellImages must fill before loadSheetData runs; and drawing anchors, which loadDrawings
 * reads using the drawing name that loadSheetData stores in SheetInfo.
 */
package com.syrovia.excel;

import android.text.TextUtils;

import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The constructor is protected, so outside callers go through the static loadFromPathAndDir or a
 * subclass. One instance keeps imageTargets between calls, which is why each loadFile clears it
 * first.
 */
public class XlsxLoader {

    public static final Logger2 LOG = Logger2.forName("DzXLSX");
    /**
     * Extensions accepted by isSupportedFile; the matching itself is done by
     * DzExcel.isSupportedExtName.
     */
    public static final String[] EXTENSIONS = new String[]{
            ".xlsx",
            ".xlsm",
            ".xltx"
    };

    /**
     * Passed through withTrailingSlash so that picture paths can be built by plain concatenation
     * with a media file name.
     */
    protected final String imageDir;

    /**
     * Maps the name of a cell image, which is what a DISPIMG formula quotes, to its relationship
     * target such as a media path. When the rels part has no matching entry, the embed id stays as
     * the value. Filled by loadCellImages and read by loadSheetData.
     */
    private Map imageTargets = new HashMap<>();

    protected XlsxLoader(String imageDir) {
        this.imageDir = FileUtils.withTrailingSlash(imageDir);
    }

    /**
     * Converts an Excel serial day number to a Date. It shifts the serial to seconds from the Java
     * epoch and takes off 8 hours; serials of 366 or less also lose 343 seconds, and serials of 31
     * or less use an offset one day smaller. Example: 25569.5 falls in the first branch, giving
     * ((0.5 × 24) − 8) × 3600 = 14400 seconds, so the Date holds 14,400,000 ms. Serials below 1
     * are first raised by one.
     */
    private static Date toJavaDate(double excelDate) {
        if (excelDate < 1) {
            excelDate += 1;
        }
        double seconds;
        if (excelDate > 366) {
            seconds = ((excelDate - 25569) * 24 - 8) * 60 * 60;
        } else if (excelDate > 31 && excelDate <= 366) {
            seconds = ((excelDate - 25569) * 24 - 8) * 60 * 60;
            seconds -= 343;
        } else if (excelDate <= 31) {
            seconds = ((excelDate - 25568) * 24 - 8) * 60 * 60;
            seconds -= 343;
        } else {
            // Reached only when excelDate is NaN, since every other value falls into one of the
            // three ranges above.
            seconds = 0;
        }
        return new Date((long) (seconds * 1000));
    }

    /**
     * Turns the digit part of a custom format into a String.format pattern. The precision is the
     * number of characters after the first '.', and the grouping flag is added when a ',' is
     * present. Example: "0.00" gives "%.2f", "0" gives "%.0f", and ",0.00" gives "%,.2f".
     */
    private static String buildFormatPattern(String format) {
        String symbolChars = ".";
        if (format.indexOf(',') >= 0) {
            format.replace(",", "");
            symbolChars = ",.";
        }
        int index = format.indexOf('.');
        if (index >= 0) {
            symbolChars += format.length() - index - 1;
        } else {
            symbolChars += "0";
        }
        return "%" + symbolChars + "f";
    }

    /**
     * Picks the locale for date names from a "[$-id]" tag. The text between "[$-" and the
     * following ']' is matched against three ids: "804" gives Locale.CHINA, "409" gives Locale.US
     * and "809" gives Locale.ENGLISH. Any other id, or no tag at all, falls back to the default
     * locale. Example: "[$-409]h:mm AM/PM" yields "409" and so Locale.US.
     */
    private static Locale parseLocale(String numFmt) {
        if (numFmt == null || numFmt.isEmpty()) {
            return Locale.getDefault();
        }
        String localeId = "";
        int index = numFmt.indexOf("[$-");
        if (index >= 0) {
            numFmt = numFmt.substring(index);
            index = numFmt.indexOf("]");
            // index is measured after the substring, so > 3 means at least one character lies
            // between "[$-" and ']'. "[$-]" therefore leaves an empty id and the default locale.
            if (index > 3) {
                localeId = numFmt.substring(3, index);
            }
        }
        if (localeId.equals("804")) {
            return Locale.CHINA;
        } else if (localeId.equals("409")) {
            return Locale.US;
        } else if (localeId.equals("809")) {
            return Locale.ENGLISH;
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * Makes Excel's 'm' mean month in SimpleDateFormat where it cannot mean minutes. The pattern
     * is split on spaces, and only tokens with no hour or second letter have 'm' turned into 'M'.
     * Example: "yyyy/m/d H:mm" becomes "yyyy/M/d H:mm", so the date part reads months and the time
     * part keeps minutes. A token like "m:ss" is left alone because it contains 's'.
     */
    private static String convertDatePattern(String numFmt) {
        if (TextUtils.isEmpty(numFmt)) {
            return numFmt;
        }
        String[] tokens = numFmt.split(" ");
        String[] newTokens = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String cur = tokens[i];
            if (cur.contains("H")
                    || cur.contains("h")
                    || cur.contains("S")
                    || cur.contains("s")) {
                newTokens[i] = cur;
            } else {
                newTokens[i] = cur.replace("m", "M");
            }
        }
        return TextUtils.join(" ", newTokens);
    }

    public static boolean isSupportedFile(String path) {
        return DzExcel.isSupportedExtName(path, EXTENSIONS);
    }

    /**
     * Builds imageTargets from xl/cellimages.xml and its rels part. Each cellImage contributes its
     * cNvPr name paired with the blip's embed id. Entries missing pic, name, blipFill, blip or
     * embed are skipped. A second pass swaps each embed id for the Target of the matching
     * Relationship. Any Throwable is printed and leaves imageTargets as loadFile last cleared it.
     */
    private void loadCellImages(ZipFile zipFile) {
        if (zipFile == null) {
            return;
        }
        try {
            Map imageNames = new HashMap<>();

            String zipEntryName = "xl/cellimages.xml";
            ZipEntry zipEntry = zipFile.getEntry(zipEntryName);
            DzTagObject tagObject = DzTagObject.parse(zipFile.getInputStream(zipEntry));
            for (DzTagObject cellImageObject : tagObject.children("cellImage")) {
                DzTagObject picObject = cellImageObject.child("pic");
                if (picObject == null) {
                    // 忽略空元素
                    continue;
                }

                String imageName = null;
                DzTagObject nvPicPrObject = picObject.child("nvPicPr");
                DzTagObject cNvPrObject;
                if (nvPicPrObject != null && (cNvPrObject = nvPicPrObject.child("cNvPr")) != null) {
                    imageName = cNvPrObject.attribute("name");
                }
                if (TextUtils.isEmpty(imageName)) {
                    continue;
                }

                DzTagObject blipFillObject = picObject.child("blipFill");
                if (blipFillObject == null) {
                    continue;
                }
                DzTagObject blipObject = blipFillObject.child("blip");
                if (blipObject == null) {
                    continue;
                }

                String embedId = blipObject.attribute("embed");
                if (!TextUtils.isEmpty(embedId)) {
                    imageNames.put(imageName, embedId);
                }
            }
            // Relationships are read only when at least one name was collected. An id with no
            // matching Relationship keeps its embed id as the value.
            if (imageNames.size() > 0) {
                Map targetsById = new HashMap<>();
                zipEntryName = "xl/_rels/cellimages.xml.rels";
                zipEntry = zipFile.getEntry(zipEntryName);
                if (zipEntry != null) {
                    tagObject = DzTagObject.parse(zipFile.getInputStream(zipEntry));
                    for (DzTagObject relationshipObject : tagObject.children("Relationship")) {
                        targetsById.put(relationshipObject.attribute("Id"), relationshipObject.attribute("Target"));
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) imageNames.entrySet()) {
                        String embedId = (String) entry.getValue();
                        if (targetsById.containsKey(embedId)) {
                            entry.setValue(targetsById.get(embedId));
                        }
                    }
                }
            }
            // The field is replaced only when something was found, so an empty part leaves the
            // current map in place.
            if (imageNames.size() > 0) {
                this.imageTargets = imageNames;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Places drawing pictures into cells. It needs sheet.drawingName, which loadSheetData sets
     * from the sheet's drawing relationship, so it must run after loadSheetData for the same
     * sheet. The drawing's rels part gives Id-to-Target pairs. Each twoCellAnchor's zero-based
     * from col and row, together with its picture's embed id, select a media file, which is copied
     * into imageDir. It returns quietly when either the rels part or the drawing part is absent.
     */
    private void loadDrawings(ZipFile zipFile, SheetInfo sheet, DzExcel.DzSheet curSheet) throws IOException, XmlPullParserException {
        Map targetsById = new HashMap<>();
        ZipEntry relEntry = zipFile.getEntry("xl/drawings/_rels/" + sheet.drawingName + ".rels");
        if (relEntry == null) {
            return;
        }
        DzTagObject relsObject = DzTagObject.parse(zipFile.getInputStream(relEntry));
        for (DzTagObject relationshipObject : relsObject.children("Relationship")) {
            targetsById.put(relationshipObject.attribute("Id"), relationshipObject.attribute("Target"));
        }

        ZipEntry drawingEntry = zipFile.getEntry("xl/drawings/" + sheet.drawingName);
        if (drawingEntry == null) {
            return;
        }
        DzTagObject drawingsObject = DzTagObject.parse(zipFile.getInputStream(drawingEntry));
        for (DzTagObject twoCellAnchorObject : drawingsObject.children("twoCellAnchor")) {
            ImageAnchor imageAnchor = new ImageAnchor();
            DzTagObject fromObject = twoCellAnchorObject.child("from");
            for (DzTagObject childObject : fromObject.childElements()) {
                if (childObject.name.equalsIgnoreCase("col")) {
                    imageAnchor.col = Integer.parseInt(childObject.value);
                } else if (childObject.name.equalsIgnoreCase("row")) {
                    imageAnchor.row = Integer.parseInt(childObject.value);
                }
            }

            DzTagObject picObject = twoCellAnchorObject.child("pic");
            if (picObject == null) {
                continue;
            }
            // Only the first blipFill child is examined; the break ends the search even when that
            // child has no blip, which leaves embedId null.
            for (DzTagObject childObject : picObject.childElements()) {
                if (!childObject.name.equalsIgnoreCase("blipFill")) {
                    continue;
                }
                DzTagObject blipObject = childObject.child("blip");
                if (blipObject != null) {
                    imageAnchor.embedId = blipObject.attribute("embed");
                }
                break;
            }

            // Anchors whose embed id is not among the relationship ids are dropped without
            // touching any cell.
            if (targetsById.containsKey(imageAnchor.embedId)) {
                String target = (String) targetsById.get(imageAnchor.embedId);
                // Only the file-name part of the target is kept and looked up under xl/media/, so
                // "../media/image1.png" resolves to "xl/media/image1.png".
                String fileName = target.substring(target.lastIndexOf('/') + 1);
                ZipEntry mediaEntry = zipFile.getEntry("xl/media/" + fileName);
                if (mediaEntry != null) {
                    FileUtils.ensureDirectory(imageDir);
                    String imagePath = imageDir + fileName;
                    // A file already at imagePath is reused without rewriting, so pictures that
                    // share a file name across sheets or loads map to one file. The +1 turns the
                    // anchor's zero-based row and col into the numbering passed to setCellContent.
                    if (FileUtils.exists(imagePath) || DzExcel.savePicture(zipFile.getInputStream(mediaEntry), imagePath)) {
                        curSheet.setCellContent(imageAnchor.row + 1, imageAnchor.col + 1, FileUtils.toFileUri(imagePath));
                    }
                }
            }
        }
    }

    /**
     * 从Excel文件加载数据
     *
     * @param filePath 输入参数 Excel文件路径
     * @param imageDir 输入参数 保存Excel内图片[DISPIMG]的目录
     */
    public static DzExcel loadFromPathAndDir(String filePath, String imageDir) {
        // Builds a fresh loader for this image directory, so imageTargets never carries over
        // between calls made this way.
        return new XlsxLoader(imageDir).loadFromPath(filePath);
    }

    /**
     * Returns the shared string table in document order, so a list index equals the number a type
     * "s" cell stores. Each si joins its direct t text with the t text of every r run. A missing
     * sharedStrings part gives an empty list.
     */
    private List readSharedStrings(ZipFile zipFile) throws IOException, XmlPullParserException {
        List sst = new ArrayList<>();
        ZipEntry sstEntry = zipFile.getEntry("xl/sharedStrings.xml");
        if (sstEntry == null) {
            return sst;
        }
        DzTagObject sstObject = DzTagObject.parse(zipFile.getInputStream(sstEntry));
        for (DzTagObject siObject : sstObject.children("si")) {
            String text = "";
            for (DzTagObject childObject : siObject.childElements()) {
                if (childObject.name.equalsIgnoreCase("t")) {
                    text += StringUtils.nullToEmpty(childObject.text());
                } else if (childObject.name.equalsIgnoreCase("r")) {
                    for (DzTagObject tObject : childObject.children("t")) {
                        text += StringUtils.nullToEmpty(tObject.text());
                    }
                }
            }
            sst.add(text);
        }
        return sst;
    }

    /**
     * Fills one sheet in three steps. First it reads the sheet's own rels part, whose name is
     * derived from the target; for example, "xl/worksheets/sheet1.xml" becomes
     * "xl/worksheets/_rels/sheet1.xml.rels". Next it turns each c of each row into text: DISPIMG
     * cells become image URIs or keep their raw text, shared-string cells are looked up in sst,
     * and the style index chooses the number format. Last, it resolves the drawing relationship id
     * to a file name kept in sheetInfo.drawingName.
     */
    private void loadSheetData(ZipFile zipFile, List sst, List cellXfs, Map numFmts, SheetInfo sheetInfo, DzExcel.DzSheet curSheet) throws IOException, XmlPullParserException {
        String relationShipName = sheetInfo.target.substring(0, sheetInfo.target.lastIndexOf('/') + 1) + "_rels/" + sheetInfo.target.substring(sheetInfo.target.lastIndexOf('/') + 1) + ".rels";
        Map relationships = new HashMap<>();
        ZipEntry relsEntry = zipFile.getEntry(relationShipName);
        if (relsEntry != null) {
            InputStream inputStream = zipFile.getInputStream(relsEntry);
            DzTagObject relRoot = DzTagObject.parse(inputStream);
            for (DzTagObject relationshipObject : relRoot.children("Relationship")) {
                relationships.put(relationshipObject.attribute("Id"), relationshipObject.attribute("Target"));
            }
        }

        ZipEntry zipEntry = zipFile.getEntry(sheetInfo.target);
        DzTagObject root = DzTagObject.parse(zipFile.getInputStream(zipEntry));
        for (DzTagObject rowObject : root.child("sheetData").childElements()) {
            for (DzTagObject cObject : rowObject.children("c")) {
                DzTagObject vObject = cObject.child("v");
                // Inline strings keep their text in <is><t> instead of <v>.
                if (vObject == null && cObject.child("is") != null) {
                    vObject = cObject.child("is").child("t");
                }
                // Cells without a value hold nothing and are skipped.
                if (vObject == null) {
                    continue;
                }
                int[] pos = DzExcel.parseCellPos(cObject.attribute("r"));
                String value = vObject.text();
                // DISPIMG values are handled before the type and style logic and always end with
                // continue, so such cells never go through number formatting.
                if (StringUtils.containsText(value, "DISPIMG(")) {
                    int dispimgIndex = value.indexOf("DISPIMG(");
                    int commaIndex = value.indexOf(",");
                    if (dispimgIndex >= 0 && commaIndex > dispimgIndex) {
                        // the image id is quoted inside DISPIMG("...",...)
                        String imageId = value.substring(dispimgIndex + "DISPIMG(\"".length(), commaIndex - 1);
                        // A name unknown to imageTargets, for example when loadCellImages found
                        // nothing, leaves the formula text in the cell.
                        String target = (String) this.imageTargets.get(imageId);
                        if (target == null) {
                            curSheet.setCellContent(pos[0], pos[1], value);
                            continue;
                        }
                        String fileName = target.substring(target.lastIndexOf('/') + 1);
                        ZipEntry imageEntry = zipFile.getEntry("xl/media/" + fileName);
                        if (imageEntry != null) {
                            FileUtils.ensureDirectory(imageDir);
                            String imagePath = imageDir + fileName;
                            // As in loadDrawings, an existing file is not rewritten. A failed save
                            // or a missing media entry falls back to the raw text.
                            if (FileUtils.exists(imagePath) || DzExcel.savePicture(zipFile.getInputStream(imageEntry), imagePath)) {
                                curSheet.setCellContent(pos[0], pos[1], FileUtils.toFileUri(imagePath));
                            } else {
                                curSheet.setCellContent(pos[0], pos[1], value);
                            }
                        } else {
                            curSheet.setCellContent(pos[0], pos[1], value);
                        }
                    } else {
                        curSheet.setCellContent(pos[0], pos[1], value);
                    }
                    continue;
                }

                String cellType = cObject.attribute("t");
                String cellValue;
                String styleIndex = cObject.attribute("s");
                // A t="s" cell holds an index into sst; a v of 2 shows the third entry. Format ids
                // from 164 up are custom codes taken from numFmts, while lower ids are built-in
                // and go to formatCellValue's switch. For shared strings only custom codes are
                // applied, so built-in formats never alter shared text.
                if ("s".equalsIgnoreCase(cellType)) {
                    cellValue = (String) sst.get(Integer.parseInt(value));
                    if (!TextUtils.isEmpty(styleIndex)) {
                        Integer numFmtId = (Integer) cellXfs.get(Integer.parseInt(styleIndex));
                        if (numFmtId >= 164) {
                            cellValue = applyNumberFormat(cellValue, (String) numFmts.get(numFmtId));
                        }
                    }
                } else if (!TextUtils.isEmpty(styleIndex)) {
                    Integer numFmtId = (Integer) cellXfs.get(Integer.parseInt(styleIndex));
                    if (numFmtId >= 164) {
                        cellValue = applyNumberFormat(value, (String) numFmts.get(numFmtId));
                    } else {
                        cellValue = formatCellValue(value, numFmtId);
                    }
                } else {
                    // Unstyled values are formatted as id 0, the same path as id 49.
                    cellValue = formatCellValue(value, 0);
                }
                curSheet.setCellText(pos[0], pos[1], cellValue);
            }
        }

        // The drawing element is resolved only after all cells, through the rels map read at the
        // start. Only the file name is kept, so "../drawings/drawing1.xml" becomes "drawing1.xml".
        DzTagObject drawingObject = root.child("drawing");
        if (drawingObject != null && !relationships.isEmpty()) {
            String drawingName = (String) relationships.get(drawingObject.attribute("id"));
            if (!TextUtils.isEmpty(drawingName)) {
                sheetInfo.drawingName = drawingName.substring(drawingName.lastIndexOf('/') + 1);
            }
        }
    }

    /**
     * Reads xl/styles.xml into two collections owned by the caller. numFmts maps each custom
     * numFmtId to its formatCode. cellXfs receives, in order, the numFmtId of each xf under the
     * cellXfs element that has one, and a cell's s attribute indexes that list. Because only the
     * cellXfs element is scanned, xf entries under other parents are ignored. A missing styles
     * part leaves both collections empty.
     */
    private void loadStyles(ZipFile zipFile, List cellXfs, Map numFmts) throws IOException, XmlPullParserException {
        ZipEntry styleEntry = zipFile.getEntry("xl/styles.xml");
        if (styleEntry == null) {
            return;
        }
        DzTagObject stylesObject = DzTagObject.parse(zipFile.getInputStream(styleEntry));
        for (DzTagObject childObject : stylesObject.childElements()) {
            if (childObject.name.equalsIgnoreCase("numFmts")) {
                for (DzTagObject childChildObject : childObject.childElements()) {
                    if (childChildObject.name.equalsIgnoreCase("numFmt")) {
                        String numFmtId = childChildObject.attribute("numFmtId");
                        if (numFmtId != null) {
                            numFmts.put(Integer.parseInt(numFmtId), childChildObject.attribute("formatCode"));
                        }
                    }
                }
            } else if (childObject.name.equalsIgnoreCase("cellXfs")) {
                for (DzTagObject childChildObject : childObject.childElements()) {
                    if (childChildObject.name.equalsIgnoreCase("xf")) {
                        String numFmtId = childChildObject.attribute("numFmtId");
                        if (numFmtId != null) {
                            cellXfs.add(Integer.valueOf(Integer.parseInt(numFmtId)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists the sheets in workbook order. Relationship targets are relative to xl/, so they are
     * prefixed with "xl/" to form zip entry names; an absolute target ("/xl/...") only loses its
     * leading '/'.
     */
    private List readSheetInfos(ZipFile zipFile) throws IOException, XmlPullParserException {
        List sheets = new ArrayList<>();
        InputStream inputStream = zipFile.getInputStream(zipFile.getEntry("xl/_rels/workbook.xml.rels"));
        Map targetMap = new HashMap<>();
        DzTagObject docObject = DzTagObject.parse(inputStream);
        for (DzTagObject relationshipObject : docObject.childElements()) {
            if (relationshipObject.name.equalsIgnoreCase("Relationship")) {
                String target = relationshipObject.attribute("Target");
                targetMap.put(relationshipObject.attribute("Id"), target.startsWith("/") ? target.substring(1) : "xl/" + target);
            }
        }

        ZipEntry zipEntry = zipFile.getEntry("xl/workbook.xml");
        docObject = DzTagObject.parse(zipFile.getInputStream(zipEntry));
        DzTagObject docMain = docObject.child("sheets");
        // Sheets are listed in the order of workbook.xml, and loadFile uses the same order for the
        // numbers it passes to onSheet.
        for (DzTagObject childObject : docMain.childElements()) {
            SheetInfo sheetInfo = new SheetInfo();
            sheetInfo.name = childObject.attribute("name");
            sheetInfo.relationId = childObject.attribute("r:id");
            sheetInfo.target = (String) targetMap.get(childObject.attribute("id"));
            sheets.add(sheetInfo);
        }

        return sheets;
    }

    /**
     * Renders a cell value by a built-in number format id. Empty values are returned unchanged;
     * non-numeric text is returned as it was after its parse failure is printed. Ids not in the
     * switch also keep the raw value. Date and time ids go through toJavaDate and SimpleDateFormat
     * in the default locale, except ids 18 and 19, which use Locale.US for the AM/PM marker.
     */
    public static String formatCellValue(String value, int numFmt) {
        if (TextUtils.isEmpty(value)) {
            return value;
        } else {
            double number;
            try {
                number = Double.parseDouble(value);
            } catch (Exception e) {
                e.printStackTrace();
                return value;
            }
            switch (numFmt) {
                case 0:
                case 49:
                    // For values of 12 or more characters the fraction is dropped first. An
                    // integer part still of 12 or more characters becomes scientific notation with
                    // five decimals, one of 10 or 11 is rounded to a whole number, and a shorter
                    // one keeps 10 minus its length decimals. Example: "3.14159265358979" has
                    // integer part "3", so lastDecimal is 8, the pattern gets nine zeros, and the
                    // result is "3.141592654". "123456789012" becomes "1.23457E+11".
                    if (value.length() >= 12) {
                        if (value.indexOf(".") > 0) {
                            value = value.split("\\.")[0];
                        }
                        if (value.length() >= 12) {
                            value = String.format("%.5e", new Object[]{Double.valueOf(number)});
                            value = value.replace("e", "E");
                        } else if (value.length() >= 10) {
                            DecimalFormat df = new DecimalFormat("0");
                            value = df.format(number);
                        } else {
                            int lastDecimal = 9 - value.length();
                            StringBuilder sb = new StringBuilder();
                            sb.append("0.");
                            for (int i = 0; i <= lastDecimal; ++i) {
                                sb.append("0");
                            }
                            DecimalFormat df = new DecimalFormat(sb.toString());
                            value = df.format(number);
                        }
                    }
                    // Removes zeros after the point, so "2.50" becomes "2.5" and "3.000" becomes
                    // "3".
                    value = trimTrailingZeros(value);
                    break;
                case 1:
                    // Keeps only the integer part, truncating rather than rounding: "5.7" gives
                    // "5".
                    String[] parts = value.split("\\.");
                    if (parts.length > 0) {
                        value = parts[0];
                    }
                    break;
                // The value is rounded to two places. For example, "5.126" gives "5.13" and
                // "0.996" gives "1.00". Values without a '.' are left as they are.
                case 2:
                    parts = value.split("\\.");
                    if (parts.length > 1) {
                        String rounded = String.format("%.2f", new Object[]{Double.valueOf(number)});
                        String fraction = rounded.substring(rounded.length() - 3);
                        String integerPart = rounded.substring(0, rounded.length() - 3);
                        value = integerPart + fraction;
                    }
                    break;
                // Groups the integer part in threes from the right after dropping any fraction.
                // Example: "1234567.8" yields groups "234" and "567" after a head of "1", hence
                // "1,234,567". The loop measures length without '-', so "-123" stays "-123"
                // instead of becoming "-,123".
                case 3:
                    parts = value.split("\\.");
                    if (parts.length > 0) {
                        value = parts[0];
                        if (value.length() > 3) {
                            LinkedList groups = new LinkedList();
                            for (; value.replace("-", "").length() > 3; value = value.substring(0, value.length() - 3)) {
                                groups.addFirst(value.substring(value.length() - 3));
                            }
                            Iterator iterator = groups.iterator();
                            while (iterator.hasNext()) {
                                String group = (String) iterator.next();
                                value = value + "," + group;
                            }
                        }
                    }
                    break;
                // Combines format 2's rounding with format 3's grouping of the integer part:
                // "12345.678" gives "12345.68" and then "12,345.68". Values without a '.' are left
                // unchanged.
                case 4:
                    parts = value.split("\\.");
                    if (parts.length > 1) {
                        String roundedValue = String.format("%.2f", new Object[]{Double.valueOf(number)});
                        String fraction = roundedValue.substring(roundedValue.length() - 3);
                        String integerPart = roundedValue.substring(0, roundedValue.length() - 3);
                        if (integerPart.length() > 3) {
                            LinkedList integerGroups = new LinkedList();
                            for (; integerPart.replace("-", "").length() > 3; integerPart = integerPart.substring(0, integerPart.length() - 3)) {
                                integerGroups.addFirst(integerPart.substring(integerPart.length() - 3));
                            }
                            Iterator integerIterator = integerGroups.iterator();
                            while (integerIterator.hasNext()) {
                                String integerGroup = (String) integerIterator.next();
                                integerPart = integerPart + "," + integerGroup;
                            }
                        }
                        value = integerPart + fraction;
                    }
                    break;
                // Percent formats scale by 100: 0.256 gives "26%" with id 9 and "25.60%" with id
                // 10.
                case 9:
                    value = String.format("%.0f%%", new Object[]{Double.valueOf(number * 100.0D)});
                    break;
                case 10:
                    value = String.format("%.2f%%", new Object[]{Double.valueOf(number * 100.0D)});
                    break;
                case 14:
                    value = new SimpleDateFormat("yyyy/M/d").format(toJavaDate(number));
                    break;
                case 15:
                    value = new SimpleDateFormat("d-MMM-yy").format(toJavaDate(number));
                    break;
                case 16:
                    value = new SimpleDateFormat("d-MMM").format(toJavaDate(number));
                    break;
                case 17:
                    value = new SimpleDateFormat("MMM-yy").format(toJavaDate(number));
                    break;
                case 18:
                    value = new SimpleDateFormat("h:mma", Locale.US).format(toJavaDate(number));
                    break;
                case 19:
                    value = new SimpleDateFormat("h:mm:ssa", Locale.US).format(toJavaDate(number));
                    break;
                case 20:
                    value = new SimpleDateFormat("H:mm").format(toJavaDate(number));
                    break;
                case 21:
                    value = new SimpleDateFormat("H:mm:ss").format(toJavaDate(number));
                    break;
                case 22:
                    value = new SimpleDateFormat("M/d/yy H:mm").format(toJavaDate(number));
                    break;
                case 27:
                case 36:
                case 50:
                case 52:
                case 57:
                    value = new SimpleDateFormat("yyyy年M月").format(toJavaDate(number));
                    break;
                case 28:
                case 29:
                case 51:
                case 53:
                case 54:
                case 58:
                    value = new SimpleDateFormat("M月d日").format(toJavaDate(number));
                    break;
                case 30:
                    value = new SimpleDateFormat("M-d-yy").format(toJavaDate(number));
                    break;
                case 31:
                    value = new SimpleDateFormat("yyyy年M月d日").format(toJavaDate(number));
                    break;
                case 32:
                    value = new SimpleDateFormat("H时mm分").format(toJavaDate(number));
                    break;
                case 33:
                    value = new SimpleDateFormat("H时mm分ss秒").format(toJavaDate(number));
                    break;
                case 34:
                case 55:
                    value = new SimpleDateFormat("ah时mm分").format(toJavaDate(number));
                    break;
                case 35:
                case 56:
                    value = new SimpleDateFormat("ah时mm分ss秒").format(toJavaDate(number));
                    break;
                // Ids 41 and 43 use String.format's grouping flag; in a locale grouping with ',',
                // 1234.5 gives "1,235" and "1,234.50".
                case 41:
                    value = String.format("%,.0f", new Object[]{Double.valueOf(number)});
                    break;
                case 43:
                    value = String.format("%,.2f", new Object[]{Double.valueOf(number)});
                    break;
                case 45:
                    value = new SimpleDateFormat("mm:ss").format(toJavaDate(number));
                    break;
                case 46:
                    value = new SimpleDateFormat("[H]:mm:ss").format(toJavaDate(number));
                    break;
                case 47:
                    value = new SimpleDateFormat("mmss.0").format(toJavaDate(number));
                    break;
                default:
                    // other built-in formats keep the raw value
                    break;
            }
            return value;
        }
    }

    private static String applyNumberFormat(String value, String numFmt) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(numFmt)) {
            double number;
            try {
                number = Double.parseDouble(value);
            } catch (Exception e) {
                if (numFmt.contains("@") && !numFmt.contains("@_") && !numFmt.contains(";@") && !numFmt.contains("\\")) {
                    value = numFmt.replace("@", value);
                    value = value.replace("\"", "");
                    return value;
                } else {
                    return value;
                }
            }
            // The locale is read before any tags are stripped. [$-F800] and [$-F400] replace the
            // whole code with a fixed long date or time pattern.
            Locale locale = parseLocale(numFmt);
            if (numFmt.contains("[$-F800]")) {
                numFmt = "yyyy年M月d日";
            } else if (numFmt.contains("[$-F400]")) {
                numFmt = "H:mm:ss";
            }
            // Drops everything up to the last ']' of the first section, such as locale or color tags.
            int pos = numFmt.lastIndexOf(']', numFmt.indexOf(';') >= 0 ? numFmt.indexOf(';') : numFmt.length());
            if (pos > 0) {
                numFmt = numFmt.substring(pos + 1);
            }
            // After '#' is removed, any remaining '0' marks a numeric format. Only the first ';'
            // section is used, and a '%' in it multiplies the number by 100. Example: "0.0%" turns
            // 0.256 into "25.6%" via "%.1f%%".
            numFmt = numFmt.replace("#", "");
            pos = numFmt.indexOf('0');
            if (pos >= 0) {
                String[] sections = numFmt.replace("_ ", "").split(";");
                if (sections[0].indexOf('%') >= 0) {
                    value = String.format(buildFormatPattern(sections[0].replace("%", "")) + "%%", new Object[]{Double.valueOf(number * 100.0D)});
                } else {
                    value = String.format(buildFormatPattern(sections[0]), new Object[]{Double.valueOf(number)});
                }
                return value;
            } else {
                // Date branch: "AM/PM" and 上午/下午 become the 'a' marker; when there is no marker,
                // 'h' is raised to 'H' for a 24-hour clock, and then convertDatePattern fixes
                // months. The code is then split on double quotes: even segments are formatted as
                // SimpleDateFormat patterns in the parsed locale, and odd segments are quoted
                // literals copied verbatim. Example: yyyy"年"m"月" becomes yyyy"年"M"月" and yields
                // the year, 年, the month and 月.
                Date date = toJavaDate(number);
                numFmt = numFmt.replace("\\", "").replace(";@", "");
                numFmt = numFmt.replace("AM/PM", "a").replace("上午/下午", "a");
                if (!numFmt.contains("a")) {
                    numFmt = numFmt.replace('h', 'H');
                }
                numFmt = convertDatePattern(numFmt);
                numFmt = numFmt.replace("@", value);
                StringBuffer sb = new StringBuffer();
                String[] segments = numFmt.split("\"");
                for (int i = 0; i < segments.length; ++i) {
                    if (i % 2 == 0) {
                        if (!segments[i].isEmpty()) {
                            sb.append(new SimpleDateFormat(segments[i], locale).format(date));
                        }
                    } else {
                        sb.append(segments[i]);
                    }
                }
                value = sb.toString();
                return value;
            }
        } else {
            return value;
        }
    }

    /**
     * Removes trailing zeros after a decimal point, and also the point when nothing is left after
     * it: "1.500" gives "1.5" and "2.000" gives "2". A string with no '.', or one starting with
     * '.', is returned unchanged.
     */
    private static String trimTrailingZeros(String value) {
        if (value == null) {
            return value;
        }
        if (value.indexOf(".") > 0) {
            int n = value.length();
            for (int i = n - 1; i >= 0; --i) {
                char c = value.charAt(i);
                if (c == '.') {
                    --n;
                    break;
                }
                if (c != '0') {
                    break;
                }
                --n;
                if (i == 0) {
                    --n;
                }
            }
            value = value.substring(0, n);
        }
        return value;
    }

    /**
     * Order matters here. Shared strings and styles are read once for all sheets, and
     * loadCellImages runs before any sheet so that DISPIMG lookups find their targets. Each sheet
     * is opened with onSheet under its name and a one-based index string, filled by loadSheetData,
     * and then, only when imageDir is non-empty, by loadDrawings. Any Throwable yields null rather
     * than a partial workbook, and the zip is closed in every case. Null, missing or directory
     * files also give null.
     */
    public DzExcel loadFile(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {
            // imageTargets belongs to the instance, so it is cleared here to keep names from a
            // previous file from matching this one.
            this.imageTargets.clear();
            DzExcel excel = null;
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(file);
                List strings = this.readSharedStrings(zipFile);
                List cellXfs = new ArrayList();
                Map numFmts = new HashMap();
                this.loadStyles(zipFile, cellXfs, numFmts);
                this.loadCellImages(zipFile);
                List sheets = this.readSheetInfos(zipFile);
                excel = new DzExcel();
                excel.beginLoad(file.getPath(), DzExcel.Type.XLSX);
                for (int index = 0; index < sheets.size(); ++index) {
                    SheetInfo sheet = (SheetInfo) sheets.get(index);
                    DzExcel.DzSheet curSheet = excel.onSheet(sheet.name, (index + 1) + "");
                    this.loadSheetData(zipFile, strings, cellXfs, numFmts, sheet, curSheet);
                    if (!TextUtils.isEmpty(this.imageDir)) {
                        this.loadDrawings(zipFile, sheet, curSheet);
                    }
                }
                excel.endLoad(false);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return excel;
        } else {
            return null;
        }
    }

    /**
     * 从Excel文件加载数据
     *
     * @param filePath 输入参数 Excel文件路径
     */
    public DzExcel loadFromPath(String filePath) {
        // A null or empty path gives null without touching the file system.
        return TextUtils.isEmpty(filePath) ? null : this.loadFile(new File(filePath));
    }

    /**
     * Per-sheet data from the workbook. target is the zip entry path of the sheet XML, relationId
     * is the r:id attribute, and drawingName is the drawing file name that loadSheetData fills in
     * for loadDrawings.
     */
    class SheetInfo {
        public String name;
        public String target;
        public String drawingName;
        public String relationId;
    }

    /**
     * One picture anchor from a drawing: the zero-based col and row of its from cell and the embed
     * id of its blip, which may stay null.
     */
    class ImageAnchor {
        public String embedId;
        public int col;
        public int row;
    }
}
