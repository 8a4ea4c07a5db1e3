package table;

import java.util.List;

/**
 * Column widths (mm) chosen on the table settings screen.
 */
public class ColumnSettings {

    public List<Float> widths;
}
