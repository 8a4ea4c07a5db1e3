package layout;

import com.syrovia.editor.label.control.BaseControl;

/**
 * Page or sequence position of a label: the control that drives it (serial number, or the label
 * for data pages), the current position (1-based) and the total count. The pages from the current
 * one to the last (startPage..endPage) are the ones a print can still take.
 */
public class LayoutInfo {
    public final BaseControl control;
    public final int offset;
    public final int total;
    public final int width;
    public int startPage;
    public int endPage;

    public LayoutInfo(BaseControl control, int offset, int total, int width) {
        this.control = control;
        this.offset = offset;
        this.total = total;
        this.width = width;
        this.startPage = offset;
        this.endPage = total;
    }

    public boolean hasPrevious() {
        return offset > 1;
    }

    public boolean hasNext() {
        return offset < total;
    }

    @Override
    public String toString() {
        return offset + "/" + total;
    }
}
