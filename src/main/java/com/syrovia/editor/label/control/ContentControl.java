/*
 * Holds a label control's text source and turns it into the text that is shown or encoded. A
 * ContentType picks the path: Input returns the stored content, Degree parses a trailing number
 * out of the content with the inner DegreeSequence and advances it by a record index, and Excel
 * looks up the cell for the bound data column. The control's settings are read and written through
 * PropertyDef keys. Changing the content or the content type calls updateDegree, so the stored
 * digit width and degree type follow the text. notifyChanged resets page info and flags other
 * controls that reference this control's content id.
 */
package com.syrovia.editor.label.control;

import android.text.TextUtils;

import app.serial.PropertyDef;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.DzProvider.ChangedType;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.excel.ExcelData;
import layout.LayoutInfo;

import java.util.List;

public abstract class ContentControl extends BaseControl {

    public ContentControl(LabelParams documentParams) {
        super(documentParams);
    }

    public enum ContentType {
        /**
         * 常规输入方式
         */
        Input,
        /**
         * 固定模式序列
         */
        Degree,
        /**
         * EXCEL模式
         */
        Excel
    }

    /**
     * 固定模式序列的格式类型
     */
    public enum DegreeType {
        OnePart,
        BigLeading,
        BigTailing
    }

    /**
     * Values are bit sets: bit 24, 25 or 26 names the group (text, scan, image), bit 16 or 17 a
     * kind within it, and bit 0 or 1 a variant, and each value carries its parents' bits; for
     * example CITScanBarcodeEAN13 is CITScanBarcode plus 1 << 1, so masking off the two low bits
     * gives back the parent.
     */
    public enum ContentInputType implements EnumUtils.ValueEnum {
        // 文本
        CITText(1 << 24),
        CITTextChar(1 << 24 | 1 << 16),
        CITTextInt(1 << 24 | 1 << 17),
        CITTextFloat(1 << 24 | 1 << 18),
        // 扫描
        CITScan(1 << 25),
        CITScanBarcode(1 << 25 | 1 << 16),
        CITScanBarcode128(1 << 25 | 1 << 16 | 1 << 0),
        CITScanBarcodeEAN13(1 << 25 | 1 << 16 | 1 << 1),
        CITScanQrcode(1 << 25 | 1 << 17),
        CITScanQrcodePDF417(1 << 25 | 1 << 17 | 1 << 0),
        CITScanQrcodeDataMatrix(1 << 25 | 1 << 17 | 1 << 1),
        // 图片
        CITImage(1 << 26),
        CITImageCamera(1 << 26 | 1 << 16),
        CITImagePhoto(1 << 26 | 1 << 17);

        private final int value;

        ContentInputType(int value) {
            this.value = value;
        }

        @Override
        public int value() {
            return value;
        }
    }

    public static final PropertyDef CONTENT = new PropertyDef(ContentControl.class, "content", null, 4098);
    public static final PropertyDef CONTENT_TYPE = new PropertyDef(ContentControl.class, "contentType", ContentType.values(), ContentType.Input, 4130);
    public static final PropertyDef DEGREE_OFFSET = new PropertyDef(ContentControl.class, "degreeOffset", 1, 4098);
    public static final PropertyDef DEGREE_LENGTH = new PropertyDef(ContentControl.class, "degreeLength", 0, 4098);
    public static final PropertyDef DEGREE_TYPE = new PropertyDef(ContentControl.class, "degreeType", DegreeType.values(), DegreeType.OnePart, 2);
    public static final PropertyDef DATA_COLUMN = new PropertyDef(ContentControl.class, "dataColumn", 0, 4098);
    public static final PropertyDef DATA_COLUMN_NAME = new PropertyDef(ContentControl.class, "dataColumnName;dataName", null, 4098);
    public static final PropertyDef CONTENT_ID = new PropertyDef(ContentControl.class, "contentId", "", 4098);
    public static final PropertyDef CONTENT_INPUT_TYPE = new PropertyDef(ContentControl.class, "contentInputType", ContentInputType.values(), ContentInputType.CITText, 4098);

    /**
     * 输入文本内容
     *
     * @return 输入文本
     */
    public String getContent() {
        return getString(CONTENT);
    }

    /**
     * True when this control's data column name contains the given text; notifyChanged uses this
     * to find controls that reference another control's content id.
     */
    @Override
    public boolean acceptsText(String path) {
        return StringUtils.containsText(getDataColumnName(), path);

    }

    /**
     * Compares the argument with this control's content id using a null-safe equality check;
     * resolvePath relies on it.
     */
    @Override
    public boolean acceptsString(String content) {
        return StringUtils.equalsNullSafe(getContentId(), content);

    }

    public String getContentId() {
        return getString(CONTENT_ID);

    }

    /**
     * 内容类型
     *
     * @return the content type
     */
    public ContentType getContentType() {
        return (ContentType) getEnumOf(ContentType.values(), CONTENT_TYPE);
    }

    public int getDataColumn() {
        return getInt(DATA_COLUMN);
    }

    public String getDataColumnName() {
        return getString(DATA_COLUMN_NAME);
    }

    /**
     * 固定模式下，序号部分长度
     *
     * @return the degree length
     */
    public int getDegreeLength() {
        return getInt(DEGREE_LENGTH);
    }

    /**
     * 固定模式下，序号递增步长
     *
     * @return the degree offset
     */
    public int getDegreeOffset() {
        return getInt(DEGREE_OFFSET);
    }

    /**
     * 固定模式下，序号格式类型
     *
     * @return the degree type
     */
    public DegreeType getDegreeType() {
        return (DegreeType) getEnum(DegreeType.class, DEGREE_TYPE);
    }

    /**
     * The document resolves the column and receives both the column number and the column name.
     */
    public int getColumnIndex() {
        return getDocument().findColumnIndex(getDataColumn(), getDataColumnName());
    }

    /**
     * 获取绘制的文本
     *
     * @return 绘制的文本
     */
    public String getDisplayText() {
        // Excel returns straight from its case, so only Input and Degree reach the empty-text
        // fallback to getDefaultText at the end.
        String text;
        switch (getContentType()) {
            case Excel:
                String dataName = getDataColumnName();
                String fullText = getDocument().convertText(dataName);
                // A cell lookup is tried only when the document holds Excel data or values; a null
                // cell falls through to the fixed-text rules below.
                if (hasDataSource()) {
                    String displayText = getDocument().getCellText(getDataColumn(), fullText, getMirrorIndex(), getIndexOfMirror());
                    if (displayText != null) {
                        return displayText;
                    }
                }
                // 数据列名为[value=...]形式时，显示空括号之后的固定文本
                if (!StringUtils.containsText(dataName, "[value=")
                        && !StringUtils.containsText(dataName, "\u3010value=")
                        && !StringUtils.containsText(dataName, "\uff3bvalue=")
                        || (!fullText.startsWith("[]")
                        && !fullText.startsWith("\u3010\u3011")
                        && !fullText.startsWith("\uff3b\uff3d"))) {
                    return getContent();
                } else {
                    return StringUtils.substringFrom(fullText, 2);
                }
            case Degree:
                text = getContent();
                // With no stored length, content "A007", offset 1 and dataIndex 3 give value 7 + 1
                // * 3 = 10, formatted at width 3 between prefix "A" and an empty suffix.
                if (getManager().dataIndex != 0 && (new DegreeSequence(text).isValid())) {
                    text = (new DegreeSequence(text)).next(getManager().dataIndex);
                }
                break;
            default:
                text = getContent();
                break;
        }
        return TextUtils.isEmpty(text) ? getDefaultText() : text;
    }

    public abstract String getDefaultText();

    /**
     * The text a code encodes: a control bound to a data column encodes the current record's cell.
     */
    protected String getEncodeText() {
        // Degree content is encoded without the dataIndex advance that getDisplayText applies.
        return getContentType() == ContentType.Excel ? getDisplayText() : getContent();
    }

    @Override
    public String resolvePath(String path) {
        // An empty path resolves to null before the content id is compared.
        if (StringUtils.isEmpty(path)) return null;
        if (acceptsString(path)) {
            return getContent();

        } else {
            return null;
        }
    }

    public boolean hasDataSource() {
        return getDocument().hasExcelData(false) || getDocument().hasValues();
    }

    public boolean isContentEmpty() {
        switch (getContentType()) {
            case Excel:
                // An Excel-bound control is never reported empty, since its text comes from the
                // data column rather than from stored content.
                return false;
            default:
                return TextUtils.isEmpty(getContent());
        }
    }

    public boolean isDegreeSequenceValid() {
        // Built from the stored content, offset, length and type; it is valid only when the offset
        // is non-zero and the content contains a digit.
        DegreeSequence ds = new DegreeSequence();
        return ds.isValid();
    }

    public boolean isContentEditable() {
        // Editing is blocked only while the control is bound to Excel and the document has Excel
        // data loaded.
        return getContentType() != ContentType.Excel || !getDocument().hasExcelData(false);
    }

    @Override
    public boolean isIndexSelectable(int index) {
        boolean result = super.isIndexSelectable(index);

        // Index 0 leaves the content untouched. For any other index a Degree control rewrites its
        // stored CONTENT to the advanced sequence text, and the return value then becomes
        // setString's result in place of the base class's.
        if (index != 0) {
            switch (getContentType()) {
                case Degree:
                    DegreeSequence ds = new DegreeSequence();
                    if (ds.isValid()) {
                        result = setString(CONTENT, ds.next(index));
                    }
                    break;

                case Excel:
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * 设置输入文本内容
     *
     * @param content 输入文本
     */
    public boolean setContent(String content) {
        // updateDegree runs only after a successful store, so a rejected value leaves the length
        // and type as they were.
        if (!setString(CONTENT, content)) {
            return false;
        }
        updateDegree();
        return true;
    }

    /**
     * 设置内容类型
     *
     * @param contentType the content type
     * @return true, if set content type
     */
    public boolean setContentType(ContentType contentType) {
        // The new type is stored first, so the steps below can still return false after it has
        // already been stored.
        if (!setValue(CONTENT_TYPE, contentType)) {
            return false;
        }

        switch (contentType) {
            case Excel:
                // Column auto-selection runs only when no column name is bound yet and Excel data
                // exists.
                if (TextUtils.isEmpty(getDataColumnName()) && getDocument().hasExcelData(true)) {
                    ExcelData excelData = getDocument().getExcelData();
                    if (excelData == null) {
                        return false;
                    }

                    if (excelData.sheet != null) {
                        // A column number outside the sheet is replaced by the last column; with 5
                        // columns the column becomes 5 and the name comes from columnNames index
                        // 4.
                        if (!excelData.sheet.containsColumn(getDataColumn())) {
                            int max = excelData.sheet.getColumnCount();
                            if (max > 0) {
                                // 列号从1开始，列名下标为列号-1
                                setDataColumn(max);
                                setDataColumnName((String) excelData.sheet.columnNames.get(max - 1));
                            }
                        }
                        // The same check is repeated against the data-column count, so it can
                        // override the first choice.
                        if (!excelData.sheet.containsDataColumn(getDataColumn())) {
                            int max = excelData.sheet.getDataColumnCount();
                            if (max > 0) {
                                // 列号从1开始，列名下标为列号-1
                                setDataColumn(max);
                                setDataColumnName((String) excelData.sheet.columnNames.get(max - 1));
                            }
                        }
                    } else {
                        return false;
                    }
                }
                break;
            case Degree:
                // A zero offset would make every DegreeSequence invalid, since isValid requires a
                // non-zero step.
                if (getDegreeOffset() == 0) {
                    setDegreeOffset(1);
                }
                updateDegree();
                break;
            case Input:
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 设置EXCEL数据刷新列号
     *
     * @param dataColumn the data column
     * @return true, if set data column
     */
    public boolean setDataColumn(int dataColumn) {
        return setInt(DATA_COLUMN, dataColumn);
    }

    /**
     * 设置EXCEL数据刷新列名
     *
     * @param dataColumnName the data column name
     * @return true, if set data column name
     */
    public boolean setDataColumnName(String dataColumnName) {
        return setString(DATA_COLUMN_NAME, dataColumnName);
    }


    @Override
    protected int[] getPaintColors(boolean forPrint) {
        int[] colors;
        LabelParams dm = getManager();

        if (forPrint) {
            // 打印时反色为白色，否则为黑色
            if (isAntiColor()) {
                colors = new int[]{-1};
            } else {
                colors = new int[]{-16777216};
            }
        } else if (dm.isDataColumnNameHighlight() && getContentType() == ContentType.Excel) {
            colors = new int[]{dm.getDataColumnNameHighlightColor()};
        } else {
            colors = super.getPaintColors(false);
        }
        return colors;
    }

    public boolean setDegreeLength(int degreeLength) {
        return setInt(DEGREE_LENGTH, degreeLength);
    }

    /**
     * 设置固定模式下，序号递增步长
     *
     * @param degreeOffset the degree offset
     * @return true, if set degree offset
     */
    public boolean setDegreeOffset(int degreeOffset) {
        return setInt(DEGREE_OFFSET, degreeOffset);
    }

    public boolean setDegreeType(DegreeType degreeType) {
        return setValue(DEGREE_TYPE, degreeType);
    }

    /**
     * Re-derives the digit width and degree type from the current content through
     * DegreeSequence(0), whose zero length makes the width equal to the length of the trailing
     * digit run. For "B-0042" it stores width 4 and OnePart, since only a letter precedes the
     * separator. Text with no digit removes both stored values.
     */
    protected void updateDegree() {
        if (getContentType() != ContentType.Degree) {
            return;
        }
        DegreeSequence ds = new DegreeSequence(0);
        if (ds.isValid()) {
            setDegreeLength(ds.width);
            setDegreeType(ds.type);
        } else {
            removeValue(DEGREE_LENGTH);
            removeValue(DEGREE_TYPE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void notifyChanged(PropertyDef property, Object oldValue, Object newValue,
                                 ChangedType changedType) {
        super.notifyChanged(property, oldValue, newValue, changedType);
        // Each of these properties changes what the document lays out, so its page info is reset.
        if (property == CONTENT_TYPE || property == DEGREE_OFFSET
                || property == DATA_COLUMN || property == DATA_COLUMN_NAME
                || property == CONTENT) {
            getDocument().resetPageInfo();
        }

        String contentId = getContentId();
        // When the content changes, every child whose data column name contains this control's
        // content id gets pendingState set to resetCacheKey; the document is cast to LabelControl
        // to reach its child list.
        if (property == CONTENT && !StringUtils.isEmpty(contentId)) {
            for (BaseControl control : (List<BaseControl>) ((LabelControl) getDocument()).getChildList().getItems()) {
                if (control.acceptsText(contentId)) {
                    control.pendingState = BaseControl.resetCacheKey;
                }
            }
        }
    }

    /**
     * 获取序号的布局信息
     *
     * @return 序号布局信息，非有效固定模式序列时返回null
     */
    @Override
    public LayoutInfo getLayoutInfo() {
        // Returns null unless the control is in Degree mode with a valid sequence; otherwise it
        // passes on the parsed value, the 999999999 ceiling and the width.
        if (getContentType() != ContentType.Degree) {
            return null;
        }
        DegreeSequence ds = new DegreeSequence();
        if (!ds.isValid()) {
            return null;
        }
        return new LayoutInfo(this, ds.value, ds.maxValue, ds.width);
    }

    @Override
    public void setDirty(boolean isDirty) {
        super.setDirty(isDirty);
        // A zero offset is removed rather than kept, and a non-positive length is recomputed
        // through updateDegree, which acts only in Degree mode.
        if (getDegreeOffset() == 0) {
            removeValue(DEGREE_OFFSET);
        }
        if (getDegreeLength() <= 0) {
            updateDegree();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", ").append(getContent());
        return sb.toString();
    }

    /**
     * 固定模式序列
     */
    public class DegreeSequence {
        /**
         * All fields keep their zero or null defaults when the text is empty or has no digit,
         * which isValid detects through step.
         */
        protected DegreeType type;
        protected int value;
        protected int maxValue;
        protected String prefix;
        protected int width;
        protected String suffix;
        protected int step;

        /**
         * The three short constructors fill the arguments they lack from the enclosing control's
         * stored content, offset, length and type.
         */
        public DegreeSequence() {
            this(getContent(), getDegreeOffset(), getDegreeLength(), getDegreeType());
        }

        public DegreeSequence(String text) {
            this(text, getDegreeOffset(), getDegreeLength(), getDegreeType());
        }

        public DegreeSequence(int width) {
            this(getContent(), getDegreeOffset(), width, DegreeType.OnePart);
        }

        public DegreeSequence(String text, int degreeOffset, int degreeLength, DegreeType degreeType) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Scans back from the end to the last digit; for "NO.0042X" it stops on the 2.
            int pos = text.length() - 1;
            while (pos >= 0 && !Character.isDigit(text.charAt(pos))) {
                --pos;
            }
            if (pos < 0) {
                return;
            }
            int middle = pos;
            // Walks left over at most nine digits, so start..middle spans no more than nine and
            // the parse cannot exceed 999999999; for "NO.0042X" start is 3 and middle is 6.
            while (--pos >= 0 && middle - pos < 9 && Character.isDigit(text.charAt(pos))) {
            }
            int start = pos + 1;

            // 向前跳过空白查找同一种分隔符，分隔符前仍为数字时视为BigLeading
            // 分隔符可能性：-/\|~_#*等半角及全角符号
            char signChar = 0;
            // Moves left over whitespace and separator characters. A second, different separator
            // clears signChar and ends the scan, so "1-/2" gives OnePart while "12 - 34" and
            // "12--34" keep the separator.
            scan:
            for (; pos >= 0; pos--) {
                switch (text.charAt(pos)) {
                    case ' ':
                    case '\r':
                    case '\n':
                    case '\t':
                        break;

                    case '-':
                    case '－':
                    case '*':
                    case '＊':
                    case '/':
                    case '／':
                    case '\\':
                    case '＼':
                    case '|':
                    case '｜':
                    case '_':
                    case '＿':
                    case '#':
                    case '＃':
                    case '~':
                    case '～':
                    case '‖':
                    case '∥':
                    case '—':
                    case '※':
                        if (signChar != 0 && signChar != text.charAt(pos)) {
                            signChar = 0;
                            break scan;
                        }
                        signChar = text.charAt(pos);
                        break;

                    default:
                        break scan;
                }
            }

            // A separator with a digit to its left makes the text BigLeading. For "12-34" the
            // leading run is "12" and value is 34; in both branches value comes from the trailing
            // digits.
            if (signChar != 0 && pos >= 0 && Character.isDigit(text.charAt(pos))) {
                int leadEnd = pos;
                while (--pos >= 0 && leadEnd - pos < 9 && Character.isDigit(text.charAt(pos))) {
                }
                Integer.parseInt(text.substring(pos + 1, leadEnd + 1));
                value = Integer.parseInt(text.substring(start, middle + 1));
                maxValue = 999999999;
                type = DegreeType.BigLeading;

            } else {
                value = Integer.parseInt(text.substring(start, middle + 1));
                maxValue = 999999999;
                type = DegreeType.OnePart;
            }
            // prefix keeps everything before the trailing digits, including any leading number and
            // separator, and suffix keeps everything after them, so toString rebuilds the text
            // around the new number.
            prefix = text.substring(0, start);
            // A non-positive length takes the digit-run length, and a length above 9 is cut to 9,
            // the most digits that are parsed.
            if (degreeLength <= 0) {
                degreeLength = middle - start + 1;
            } else if (degreeLength > 9) {
                degreeLength = 9;
            }
            width = degreeLength;
            suffix = text.substring(middle + 1);
            step = degreeOffset;
        }

        /*
        将序号限制在有效范围内
         */
        protected int clamp(int i) {
            // The lower bound is 0 when the document has Excel data and 1 otherwise; with step 1
            // and value 1, next(-1) yields 1 without Excel data and 0 with it.
            int min = getDocument().hasExcelData(true) ? 0 : 1;
            int max = maxValue;
            if (i > max) {
                return max;
            } else if (i < min) {
                return min;
            } else {
                return i;
            }
        }

        public boolean isValid() {
            return step != 0;
        }

        public String format() {
            if (!isValid()) return null;
            // Returns null for an invalid sequence; otherwise IntValue.toPaddedString renders
            // value at the parsed or stored width.
            return IntValue.toPaddedString(this.value, this.width);
        }

        public String next(int incr) {
            // Advances from the current value, so repeated calls on one instance accumulate: value
            // 5, step 2 and next(3) give 11, and a further next(1) gives 13.
            value = clamp(value + step * incr);
            return toString();
        }

        @Override
        public String toString() {
            if (!isValid()) {
                // An invalid sequence falls back to Object's default text, not to the content.
                return super.toString();
            }
            return prefix + format() + suffix;
        }
    }
}
