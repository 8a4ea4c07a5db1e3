/*
 * Holds a table's row heights or column widths as EditorLength entries. PARSER turns "a,b,c" text
 * into a list, and toString writes the same comma form with three decimals, so text it writes can
 * be parsed back. clone copies every length, so a copy can be edited on its own.
 */
package com.syrovia.editor.label.parser;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.utils.EditorLength;

import java.util.ArrayList;

import app.serial.ValueCodec;

/**
 * A list of lengths (mm): a table's row heights or column widths. Written to the label file as
 * "a,b,c".
 */
public class FloatList extends ArrayList<EditorLength> {

    /**
     * Parses "a,b,c"; a FloatList passes through; anything else gives null.
     */
    public static final ValueCodec PARSER = new ValueCodec() {
        @Override
        public Object parse(Object o) {
            if (o instanceof FloatList) {
                return o;
            }
            if (!(o instanceof String)) {
                return null;
            }
            FloatList list = new FloatList();
            for (String part : ((String) o).split(",")) {
                // Blank parts are skipped: "1,,2" gives two entries, and an empty string gives an
                // empty list, not null.
                if (part.trim().length() == 0) {
                    continue;
                }
                FuzzyFloat v = FuzzyFloat.valueOf(part.trim());
                // A single unreadable part rejects the whole string.
                if (v == null) {
                    return null;
                }
                list.add(new EditorLength(v.value));
            }
            return list;
        }
    };

    public FloatList() {
    }

    public FloatList(int capacity) {
        super(capacity);
    }

    /**
     * Drops entries beyond size.
     */
    public void truncate(int size) {
        // The size() > 0 check makes a negative size simply empty the list.
        while (size() > size && size() > 0) {
            remove(size() - 1);
        }
    }

    @Override
    public FloatList clone() {
        FloatList ret = new FloatList(size());
        for (EditorLength el : this) {
            // Each length is copied, so changing the clone's values leaves this list alone. Null
            // entries stay null.
            ret.add(el == null ? null : new EditorLength(el.value));
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            EditorLength el = get(i);
            // A null entry is written as 0.
            sb.append(EditorLength.toStoredString(el == null ? 0 : el.value));
        }
        return sb.toString();
    }
}
