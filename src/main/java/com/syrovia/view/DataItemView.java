/*
 * Custom view that draws one row of a table over a filled background with a divider along the
 * bottom. The row holds an optional select icon, an optional row number or header label, and then
 * maxLine equal-width cells. Each cell shows up to two lines of text or a bitmap scaled to fit.
 * The setters only store state and neither invalidate nor request layout. setMaxLine derives
 * cellWidth from the screen width and reads shownRowIndex and leftWidth, and setLeftWidth reads
 * shownSelectImg, so those must be set before setMaxLine. onMeasure widens the row to fit every
 * cell, and onDraw lays the pieces out left to right with a running x position.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import com.syrovia.common.ColorResources;

public class DataItemView extends View {
    /**
     * Screen metrics are read once in the constructor, and all sizes below derive from them rather
     * than from the view's own bounds.
     */
    DisplayMetrics metrics;
    float density;
    int screenWidth;
    int screenHeight;

    private int cellWidth;
    private int leftWidth;//表头宽度
    private int maxLine;
    /**
     * Set to 6.7% of the screen height; it is also the default row height and, multiplied by 1.3,
     * the width of the row number column.
     */
    private final int indexWidth;
    private int cellHeight;
    private int currRowIndex;//当前行号索引值
    private final int textSize;//文字大小
    private final int selectImgSize;//选择按钮图片大小（正方形）
    private final int margin;//需显示图片区域的空白距离

    private int backgroundColor;
    private int textColor;
    private boolean isSelect;
    private boolean shownRowIndex;
    private boolean shownSelectImg;
    /**
     * Maps a column index (Integer) to cell text; a column present here is drawn as text even if
     * bitmaps also has an entry for it.
     */
    private Map contents;
    /**
     * Maps a column index to a Bitmap, used only for columns that contents lacks.
     */
    private Map bitmaps;

    public DataItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        cellWidth = 0;
        leftWidth = 0;
        indexWidth = (int)(0.067 * screenHeight);
        cellHeight = indexWidth;
        textSize = (int)(13 * density);
        selectImgSize = (int)(48 * density);
        // 3.3% of the screen width, for example 35 px on a screen 1080 px wide.
        margin = (int)(0.033 * screenWidth);
        isSelect = false;

        // Both flags default to false when the XML omits the attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.DataItemView);
        shownRowIndex = ta.getBoolean(StyleableRes.DataItemView_shownRowIndex, false);
        shownSelectImg = ta.getBoolean(StyleableRes.DataItemView_shownSelectImg, false);
        ta.recycle();
    }

    /**
     * Returns null for empty text or when not even one character fits, otherwise one or two lines;
     * text beyond the second line is dropped, so with maxLength 11 and 26 ASCII letters the lines
     * are the first 11 and the next 11, and the last 4 are lost.
     */
    private List splitText(String text, int maxLength) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        String firstLine, secondLine;

        firstLine = truncateText(text, maxLength);
        if (TextUtils.isEmpty(firstLine)) {
            return null;
        }
        List textList = new ArrayList();
        textList.add(firstLine);

        if (firstLine.length() < text.length()) {
            secondLine = text.substring(firstLine.length());
            secondLine = truncateText(secondLine, maxLength);
            textList.add(secondLine);
        }

        return textList;
    }

    /**
     * Measures width in units where chars below 256 count 1 and all others count 2, then keeps the
     * longest prefix within maxLength; empty text gives "", and a maxLength of zero or less
     * returns the text unchanged, so with maxLength 11 five wide chars use 10 units and a sixth
     * would make 12.
     */
    public static String truncateText(String text, int maxLength) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else if (maxLength <= 0) {
            return text;
        }

        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += (text.charAt(i) < 256 ? 1 : 2);
        }

        // Text that fits whole is returned as it is, without rebuilding.
        if (length <= maxLength) {
            return text;
        }

        String shortText = "";
        length = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            length += c > 255 ? 2 : 1;
            if (length > maxLength) {
                break;
            }
            shortText += c;
        }
        return shortText;
    }

    /**
     * Flips the select icon state; like the setters, it does not trigger a redraw.
     */
    public void toggleSelect(){
        isSelect = !isSelect;

    }

    /**
     * 绘制内容
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With neither text nor bitmaps nothing is drawn, not even the background or the divider.
        if((contents == null || contents.size() == 0) && (bitmaps == null || bitmaps.size() == 0)){
            return;
        }
        int width = cellWidth;
        // Cells start 16 dp from the left edge. x is where the next column starts.
        int x = (int)(16 * density);

        // Fills the whole view with the color stored by setBackgroundColor.
        Rect drawRect = new Rect(0, 0, getWidth(), getHeight());
        Paint fillPaint = new Paint();
        fillPaint.setColor(backgroundColor);
        canvas.drawRect(drawRect, fillPaint);

        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 获得 Paint 对象的 FontMetrics 对象，从中获取相关属性的值
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(DzConfig.getColor(ColorResources.DZ_SYSTEM_LINE_COLOR));

        // top is negative and bottom positive, so centerY minus (top + bottom)/2 puts the glyphs'
        // middle on the rect's center; with top -20 and bottom 5 the baseline sits 7.5 px below
        // the center.
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;

        // The icon slot is positioned from x = 0, not from the 16 dp start, and afterwards x moves
        // past the slot's width.
        if(shownSelectImg){
            Bitmap selectBitmap =  null;
            if(isSelect){
                selectBitmap = DzBitmap.loadResource(DrawableResources.button_data_select);
                selectBitmap = DzBitmap.tint(selectBitmap, ResourceStrings.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR));
            }else{
                selectBitmap = DzBitmap.loadResource(DrawableResources.button_data_unselect);
            }

            //图片需保证显示为正方形，所以调整图标的上下边距
            int left = margin;
            int right = selectImgSize - margin;
            int imgBottom = cellHeight - margin;
            int imgTop = margin;
            int imgWidth = right - left;
            int imgHeight = imgBottom - imgTop;
            int diff = imgWidth - imgHeight;
            // If the margin-inset area is not square, it is shrunk to its shorter side and
            // centered; for selectImgSize 144, cellHeight 156 and margin 35, the 74×86 area
            // becomes 74×74 at left 35, top 41.
            if(diff != 0){
                int newImgSize = Math.min(imgWidth, imgHeight);
                left = (selectImgSize - newImgSize) / 2;
                imgTop = (cellHeight - newImgSize)/2;//Y轴与坐标轴反向，起始点在上方
                imgBottom = cellHeight - imgTop;
                right = (selectImgSize - left);
            }
            Rect rect = new Rect(left, imgTop, right, imgBottom);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if(selectBitmap != null) {
                canvas.drawBitmap(selectBitmap, null, rect, paint);
            }
            x += selectImgSize;
        }

        //绘制行号
        if(shownRowIndex) {
            int left = x;

            String rowIndexStr = DzConfig.getString(StringIds.DzCommon_str_index);
            // A row index of zero or less shows the header string instead of a number.
            if (currRowIndex > 0) {
                rowIndexStr = String.valueOf(currRowIndex);
            }

            // The column is indexWidth × 1.3 wide, and its text rect is inset 12 px on every side.
            x += (int) (indexWidth * 1.3);
            Rect rect = new Rect(left + 12, 12, x - 12, cellHeight - 12);
            int baseLineY = (int) (rect.centerY() - top / 2 - bottom / 2);//基线中间点的y轴计算公式
            canvas.drawText(rowIndexStr, rect.centerX(), baseLineY, textPaint);
        }

        // Columns 0 to maxLine-1 are drawn in order; empty text, unsplittable text or a null
        // bitmap still advances x by a full cell, which keeps later columns aligned.
        for (int i = 0; i < maxLine; i++) {
            // containsKey boxes i to Integer, so the map's keys must be Integer to match.
            if (contents != null && contents.containsKey(i)) {
                String content = (String) contents.get(i);
                // Each line holds at most 11 width units, as measured by truncateText.
                List textList = splitText(content, 11);
                if (textList == null) {
                    x += width;
                    continue;
                }

                int baseLineY;
                if (textList.size() == 1) {
                    int left = x + 12;
                    Rect rect = new Rect(left, 12, width + x - 12, cellHeight - 12);
                    baseLineY = (int) (rect.centerY() - top * 0.5 - bottom * 0.5);//基线中间点的y轴计算公式
                    //每个单元格显示内容居中
                    canvas.drawText((String) textList.get(0), rect.centerX(), baseLineY, textPaint);
                } else {
                    int left = x + 12;
                    Rect rect = new Rect(left, 12, width + x - 12, cellHeight - 12);
                    // The two lines are centered as a pair, with baselines 0.66 × textSize above
                    // and below the single-line baseline.
                    int firstBaseLineY = (int) (rect.centerY() - top * 0.5 - bottom * 0.5 - textSize * 0.66);
                    int secondBaseLineY = (int) (rect.centerY() - top * 0.5 - bottom * 0.5 + textSize * 0.66);
                    canvas.drawText((String) textList.get(0), rect.centerX(), firstBaseLineY, textPaint);
                    canvas.drawText((String) textList.get(1), rect.centerX(), secondBaseLineY, textPaint);
                }
            } else if (bitmaps != null && bitmaps.containsKey(i)) {
                Bitmap bitmap = (Bitmap) bitmaps.get(i);
                if (bitmap == null) {
                    x += width;
                    continue;
                }
                int imgSrcWidth = bitmap.getWidth();
                int imgSrcHeight = bitmap.getHeight();

                // The bitmap may use the cell width minus 24 px and the row height minus 12 px.
                int newWidth = width - 24;//新的宽度
                int newHeight = cellHeight - 12;//新的高度
                // Both ratios use integer division, so they are truncated, for example 1 rather
                // than 1.5 for a 300×200 image; the comparison only picks which side to try first,
                // and either branch's overflow check keeps the result within newWidth by
                // newHeight.
                int srcRatio = (imgSrcWidth / imgSrcHeight);//原图宽高比较
                int newRatio = (newWidth / newHeight);//缩放后宽高比较

                if (srcRatio < newRatio) {
                    //按高度缩放后的宽度
                    int tryWidth = imgSrcWidth * newHeight / imgSrcHeight;
                    if (tryWidth > newWidth) {//若宽度超出，则按宽度缩放
                        newHeight = imgSrcHeight * newWidth / imgSrcWidth;
                    } else {
                        newWidth = tryWidth;
                    }
                } else {
                    //按宽度缩放后的高度
                    int tryHeight = imgSrcHeight * newWidth / imgSrcWidth;
                    if (tryHeight > newHeight) {//若高度超出，则按高度缩放
                        newWidth = imgSrcWidth * newHeight / imgSrcHeight;
                    } else {
                        newHeight = tryHeight;
                    }
                }

                // Centers the scaled image in the cell: a 356×156 cell with a 100×100 bitmap
                // scaled to 144×144 gives a rect from x+106 to x+250 and from 6 to 150.
                int widthHalf = (int) ((width - newWidth) * 0.5);
                int heightHalf = (int) ((cellHeight - newHeight) * 0.5);
                Rect rect = new Rect(x + widthHalf, heightHalf, width + x - widthHalf, cellHeight - heightHalf);//原点为Left及top，即【Left，top】，【right，bottom】

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawBitmap(bitmap, null, rect, paint);
            }

            x += width;
        }
        // Draws the divider half a pixel above the bottom edge, across the full measured width.
        canvas.drawLine(0, getMeasuredHeight() - 0.5f, getMeasuredWidth(), getMeasuredHeight() - 0.5f, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //根据所需要展示的内容重新计算布局宽度
        if(maxLine > 0){
            // Totals the 16 dp start offset, every cell, the icon slot and the row number column;
            // for example, 3 cells of 356 at density 3 give 1116, plus 144 when the icon is shown.
            int realWidth = cellWidth * maxLine + (int)(16 * density);
            if(shownSelectImg){
                realWidth += selectImgSize;
            }

            if(shownRowIndex){
                realWidth += indexWidth*1.3;
            }

            // The row only grows past the given width and never shrinks; the height is always
            // cellHeight, whatever the spec says.
            if(realWidth >= widthSize){
                widthSize = realWidth;
            }
        }

        setMeasuredDimension(widthSize, cellHeight);
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        this.backgroundColor = bgColor;
    }

    public void setBitmaps(Map<Integer, Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    /**
     * 设置行高
     * @param height 像素值
     */
    public void setCellHeight(int height) {
        // This value is also the height that onMeasure reports; the constructor's default is
        // indexWidth.
        this.cellHeight = height;
    }

    /**
     * 设置内容
     * @param contents 内容键值对
     */
    public void setContents(Map<Integer, String> contents) {
        this.contents = contents;
    }

    public void setCurrRowIndex(int rowIndex) {
        this.currRowIndex = rowIndex;
    }

    /**
     * 设置选择按钮状态
     * @param isSelect true :选中  false : 未选中
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * 设置是否显示行索引
     * @param isShow ture: 显示  false : 不显示
     */
    public void setIsShownRowIndex(boolean isShow) {
        this.shownRowIndex = isShow;
    }

    /**
     * 设置是否显示选择按钮
     * @param isShow ture: 显示  false : 不显示
     */
    public void setIsShownSelectImg(boolean isShow) {
        this.shownSelectImg = isShow;
    }


    /**
     * leftWidth becomes the screen width minus rightWidth, and also minus selectImgSize when the
     * icon is shown; setMaxLine uses it as the upper bound for cellWidth.
     */
    public void setLeftWidth(int rightWidth) {
        if(shownSelectImg){
            //表头宽度 = 屏幕宽度 - 内容宽度 - 选择按钮宽度
            this.leftWidth = (screenWidth - rightWidth - selectImgSize);
        }else{
            this.leftWidth = (screenWidth - rightWidth);
        }
    }

    public void setMaxLine(int line) {
        this.maxLine = line;
        // The width starts at a third of the screen; if the cells fit, the free width is instead
        // shared equally among them.
        cellWidth = (int) (screenWidth * 0.33);
        // A zero leftWidth is replaced by the screen width, so it cannot cap the cells to zero.
        if (leftWidth == 0) {
            leftWidth = screenWidth;
        }

        //根据是否显示行索引，重新计算单元格宽度
        if(shownRowIndex){
            // With the row number column shown, its width of 1.3 × indexWidth is subtracted before
            // the rest is shared.
            if(cellWidth * maxLine + indexWidth * 1.3 < (screenWidth) ){
                //将剩余宽度分配给单元格
                if(maxLine > 0){
                    cellWidth = (int) ((screenWidth - indexWidth * 1.3)/maxLine);
                }else{
                    cellWidth = 0;
                }
            }
        }else{
            // Without a row number column, 16 dp per side stays free: on a 1080 px screen at
            // density 3, 2 cells need 712, which is under 1080, so each becomes (1080 − 96) / 2 =
            // 492; 4 cells need 1424, so each stays at 356 and the row is wider than the screen.
            if(cellWidth * maxLine < screenWidth ){
                //将剩余宽度分配
                if(maxLine > 0){
                    cellWidth = (int) ((screenWidth - density * 32)/maxLine);
                }else{
                    // A maxLine of zero leaves the cell width at zero.
                    cellWidth = 0;
                }
            }
        }

        cellWidth = Math.min(leftWidth, cellWidth);
    }

    /**
     * 设置文字内容字体颜色
     * @param color 颜色
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }
}
