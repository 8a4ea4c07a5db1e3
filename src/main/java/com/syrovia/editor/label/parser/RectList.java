/*
 * Holds a table's merged cell ranges as Rects. PARSER reads "l,t,r,b;l,t,r,b" text into a list,
 * and toString writes the same form, so the two round-trip. clone copies every Rect, so a copy can
 * be edited on its own.
 */
package com.syrovia.editor.label.parser;

import android.graphics.Rect;

import java.util.ArrayList;

import app.serial.ValueCodec;

/**
 * A table's merged cell ranges (left/right = 1-based rows, top/bottom = 1-based columns). Written
 * to the label file as "l,t,r,b;l,t,r,b".
 */
public class RectList extends ArrayList<Rect> {

    /**
     * Parses "l,t,r,b;..."; a RectList passes through; anything else gives null.
     */
    public static final ValueCodec PARSER = new ValueCodec() {
        @Override
        public Object parse(Object o) {
            if (o instanceof RectList) {
                return o;
            }
            if (!(o instanceof String)) {
                return null;
            }
            RectList list = new RectList();
            // Ranges are split on ';' and blank ranges are skipped, so "1,1,2,2;" gives one Rect.
            for (String part : ((String) o).split(";")) {
                if (part.trim().length() == 0) {
                    continue;
                }
                String[] v = part.split(",");
                // Every range needs exactly four numbers. String.split drops trailing empty parts,
                // so "1,2,3," has only three parts and the whole value parses to null.
                if (v.length != 4) {
                    return null;
                }
                try {
                    list.add(new Rect(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
                            Integer.parseInt(v[2].trim()), Integer.parseInt(v[3].trim())));
                } catch (NumberFormatException e) {
                    // One non-integer value rejects the whole list.
                    return null;
                }
            }
            return list;
        }
    };

    public RectList() {
    }

    public RectList(int capacity) {
        super(capacity);
    }

    @Override
    public RectList clone() {
        RectList ret = new RectList(size());
        for (Rect r : this) {
            // Each Rect is copied, so changing the clone leaves this list alone.
            ret.add(r == null ? null : new Rect(r));
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            Rect r = get(i);
            if (i > 0) {
                sb.append(';');
            }
            // Rect(1, 2, 3, 4) is written as "1,2,3,4".
            sb.append(r.left).append(',').append(r.top).append(',').append(r.right).append(',').append(r.bottom);
        }
        return sb.toString();
    }
}
