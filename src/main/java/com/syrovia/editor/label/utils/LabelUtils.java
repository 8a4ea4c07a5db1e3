/*
 * Converts between font points and millimetres, the editor's length unit, and looks up sizes in
 * FONT_SIZES, a table of standard font sizes. The lookups scan the table in order, so it has to
 * stay in ascending size order. The mm-to-mm helpers return their input unchanged.
 */
package com.syrovia.editor.label.utils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParams;

/**
 * Unit and font-size helpers of the editor. Stored lengths and font heights are millimetres; font
 * sizes in points convert at 25.4 / 72 mm per point.
 */
public class LabelUtils {
    /**
     * One entry of the font size table: height in mm, point size and Chinese size name.
     */
    public static class FontSize {
        /**
         * Height in mm, worked out from points: 10.5 pt gives 10.5 * 25.4 / 72 ≈ 3.704 mm.
         */
        public final float size;
        public final float points;
        public final String chineseName;
        /**
         * Position in FONT_SIZES. getValue returns it as text.
         */
        public final int index;

        FontSize(int index, String chineseName, float points) {
            this.index = index;
            this.chineseName = chineseName;
            this.points = points;
            this.size = toLabelUnit(points);
        }

        public String getName() {
            DzApplication app = DzApplication.getInstance();
            String lang = app == null ? null : app.language;
            // The Chinese and traditional-Chinese languages show the size name. Any other language
            // shows the point size with one decimal and ".0" removed: 10.5 stays "10.5" and 12
            // becomes "12".
            if (StringUtils.equalsNullSafe(lang, "zh") || StringUtils.equalsNullSafe(lang, "tc")) {
                return chineseName;
            }
            return FuzzyFloat.formatFloat(points, 1).replace(".0", "");
        }

        public String getValue() {
            return String.valueOf(index);
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Ascending by size.
     */
    public static final FontSize[] FONT_SIZES = {
            new FontSize(0, "八号", 5f), new FontSize(1, "七号", 5.5f), new FontSize(2, "小六", 6.5f),
            new FontSize(3, "六号", 7.5f), new FontSize(4, "小五", 9f), new FontSize(5, "五号", 10.5f),
            new FontSize(6, "小四", 12f), new FontSize(7, "四号", 14f), new FontSize(8, "小三", 15f),
            new FontSize(9, "三号", 16f), new FontSize(10, "小二", 18f), new FontSize(11, "二号", 22f),
            new FontSize(12, "小一", 24f), new FontSize(13, "一号", 26f), new FontSize(14, "小初", 36f),
            new FontSize(15, "初号", 42f)};

    public static FontSize[] getFontSizes() {
        return FONT_SIZES;
    }

    public static float fromMm(double mm) {
        return (float) mm;
    }

    public static float toMm(float value) {
        return value;
    }

    public static float fromMmValue(float mm) {
        return mm;
    }

    public static String formatMm(float mm) {
        return FuzzyFloat.formatFloat(mm, 1) + " mm";
    }

    /**
     * 72 points make one inch, or 25.4 mm, so 72 pt gives 25.4 mm.
     */
    public static float toLabelUnit(double points) {
        return (float) (points * 25.4 / 72);
    }

    public static float fontSizeToHeight(double points) {
        return toLabelUnit(points);
    }

    public static float fontSizeOf(double points) {
        return toLabelUnit(points);
    }

    public static float fromLabelUnit(float mm) {
        return (float) (mm * 72 / 25.4);
    }

    /**
     * Index of the table entry equal to size, else -(insertion point)-1.
     */
    public static int getSizeIndex(float size) {
        // The scan stops at the first entry larger than size. 4 mm lies between 10.5 pt (3.704 mm)
        // and 12 pt (4.233 mm), so it gives -7; 1 mm gives -1; anything above 42 pt gives -17.
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (EditorLength.isEqual(FONT_SIZES[i].size, size)) {
                return i;
            }
            if (FONT_SIZES[i].size > size) {
                return -i - 1;
            }
        }
        return -FONT_SIZES.length - 1;
    }

    /**
     * Nearest table size.
     */
    public static float normalizeFontSize(float size) {
        FontSize best = FONT_SIZES[0];
        for (FontSize fs : FONT_SIZES) {
            // The comparison is strict, so a tie keeps the smaller, earlier size.
            if (Math.abs(fs.size - size) < Math.abs(best.size - size)) {
                best = fs;
            }
        }
        return best.size;
    }

    public static float toFontSize(float size) {
        return normalizeFontSize(size);
    }

    public static float roundFontSize(float size) {
        return normalizeFontSize(size);
    }

    /**
     * Previous table size below size (the smallest when none).
     */
    public static float roundDown(float size) {
        float ret = FONT_SIZES[0].size;
        for (FontSize fs : FONT_SIZES) {
            // Sizes within EditorLength.TOLERANCE of size count as equal and are passed over.
            // roundDown(4.233 mm, that is 12 pt) gives 3.704 mm, that is 10.5 pt.
            if (fs.size < size && !EditorLength.isEqual(fs.size, size)) {
                ret = fs.size;
            }
        }
        return ret;
    }

    /**
     * Next table size above size (the largest when none).
     */
    public static float roundUp(float size) {
        for (FontSize fs : FONT_SIZES) {
            // The first larger entry is the next size up, since the table is ascending.
            // roundUp(3.704 mm) gives 4.233 mm.
            if (fs.size > size && !EditorLength.isEqual(fs.size, size)) {
                return fs.size;
            }
        }
        return FONT_SIZES[FONT_SIZES.length - 1].size;
    }

    public static float toDisplaySize(float size) {
        return size;
    }

    public static float toPixels(double mm) {
        // Uses the shared default params, not the zoom of any one view.
        return LabelParams.defaultParams.mmToPixelsD(mm);
    }
}
