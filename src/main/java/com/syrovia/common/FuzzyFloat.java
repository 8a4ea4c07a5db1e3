/*
 * Wraps a float whose equality is judged within a tolerance taken from a table of powers of ten,
 * and supplies static helpers to compare, convert, parse, divide and format floats. Conversions
 * from Object accept this class, boxed Float, Double and Integer, IntValue and numeric strings;
 * other types map to a default or to null. Every instance equality check goes through nearlyEquals
 * with the tolerance chosen by getPrecision, and toString prints with that same precision.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.util.Locale;

/** 重写 equals 比较时有精度要求的 float 包装类 */
public class FuzzyFloat {
    /**
     * Index n holds 10^-(n+1), so decimals selects the tolerance: 0 gives 0.1 and 2 gives 0.001. A
     * decimals value outside 0..9 throws ArrayIndexOutOfBoundsException.
     */
    protected static final float[] epsilons = {0.1f,
                                             0.01f,
                                             0.001f,
                                             0.0001f,
                                             0.00001f,
                                             0.000001f,
                                             0.0000001f,
                                             0.00000001f,
                                            0.000000001f,
                                            0.0000000001f
                                           };
    public float value;

    public FuzzyFloat() {
    }

    public static int compare(float a, float b, int decimals) {
        // The difference is widened to double; a gap below the tolerance counts as equal,
        // otherwise its sign gives the order, e.g. compare(1.0f, 1.0004f, 2) returns 0 and
        // compare(1.0f, 1.002f, 2) returns -1.
        double eq = (double) a - b;
        double eps = epsilons[decimals];
        if (Math.abs(eq) < eps)
            return 0;
        return eq > 0 ? 1 : -1;
    }

    public static boolean nearlyEquals(float a, float b, int decimals) {
        // Same strict less-than test as compare, but the subtraction is done in float.
        return Math.abs(a - b) < epsilons[decimals];
    }

    /**
     * Null, unsupported types and unparseable strings all yield defVal; a FuzzyFloat is unwrapped
     * to its value.
     */
    public static float toFloat(Object value, float defVal) {
        if (value == null)
            return defVal;

        float ret;
        if (value instanceof FuzzyFloat) {
            ret = ((FuzzyFloat) value).value;
        } else if (value instanceof Float) {
            ret = (Float) value;
        } else if (value instanceof Double) {
            ret = ((Double) value).floatValue();
        } else if (value instanceof IntValue) {
            ret = ((IntValue) value).value;
        } else if (value instanceof Integer) {
            ret = (Integer) value;
        } else if (value instanceof String) {
            ret = parseFloatOrDefault((String) value, defVal);
        } else {
            ret = defVal;
        }
        return ret;
    }

    /**
     * Null or empty text skips parsing, and a parse failure such as "abc" returns defaultValue
     * instead of throwing.
     */
    public static float parseFloatOrDefault(String text, float defaultValue) {
        float ret = defaultValue;
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = Float.parseFloat(text);
            } catch (Exception e) {
                ret = defaultValue;
            }
        }
        return ret;
    }

    /**
     * Unlike toFloat there is no default: null, unparseable strings and unsupported types return
     * null, so callers must check. A FuzzyFloat argument is copied into a new object.
     */
    public static FuzzyFloat valueOf(Object value) {
        if (value == null)
            return null;

        if (value instanceof FuzzyFloat) {
            return new FuzzyFloat((FuzzyFloat) value);
        } else if (value instanceof Float) {
            return new FuzzyFloat((Float) value);
        } else if (value instanceof Double) {
            return new FuzzyFloat((Double) value);
        } else if (value instanceof IntValue) {
            return new FuzzyFloat((float) ((IntValue) value).value);
        } else if (value instanceof Integer) {
            return new FuzzyFloat((Integer) value);
        } else if (value instanceof String) {
            try {
                return new FuzzyFloat(Float.parseFloat((String) value));
            } catch(Exception e) {
                return null;
            }
        }
        return null;
    }

    public FuzzyFloat(double f) {
        value = (float)f;
    }

    public FuzzyFloat(float f) {
        value = f;
    }

    public FuzzyFloat(int f) {
        value = f;
    }

    /**
     * A null argument leaves value at 0.
     */
    public FuzzyFloat(FuzzyFloat other) {
        if (other != null)
            value = other.value;
    }

    public FuzzyFloat(Float f) {
        if (f != null)
            value = f;
    }

    public FuzzyFloat(Double f) {
        if (f != null)
            value = f.floatValue();
    }

    /** a / b, rounded half up to the given number of decimals. */
    public static double divide(int a, double b, int decimals) {
        double scale = Math.pow(10, decimals);
        // Example: divide(1, 3.0, 2) scales 0.333... by 100 to 33.33, rounds to 33 and divides
        // back to 0.33.
        return Math.round(a / b * scale) / scale;
    }

    public static String formatDouble(double f, int decimals) {
        // Locale.ENGLISH keeps the decimal separator a period whatever the device locale, so
        // Float.parseFloat can read the text back; decimals 2 builds "%.2f".
        return String.format(Locale.ENGLISH, "%." + decimals + "f", f);
    }

    public static String formatFloat(float f, int decimals) {
        String format = "%." + decimals + "f";
        return String.format(Locale.ENGLISH, format, f);
    }

    public boolean equalsPrimitive(double other) {
        return nearlyEquals(value, (float)other, getPrecision());
    }

    public boolean equalsFuzzyFloat(FuzzyFloat other) {
        if (other == null)
            return false;
        return nearlyEquals(value, other.value, getPrecision());
    }

    public boolean equalsFuzzyDouble(IntValue other) {
        if (other == null)
            return false;
        return nearlyEquals(value, other.value, getPrecision());
    }

    /**
     * Dispatches on the runtime type to the matching tolerant comparison; types not listed fall
     * back to Object.equals, which is identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj instanceof FuzzyFloat) {
            return equalsFuzzyFloat((FuzzyFloat) obj);
        } else if (obj instanceof Float) {
            return equalsBoxedFloat((Float) obj);
        } else if (obj instanceof Double) {
            return equalsBoxedDouble((Double) obj);
        } else if (obj instanceof IntValue) {
            return equalsFuzzyDouble((IntValue) obj);
        } else if (obj instanceof Integer) {
            return equalsInteger((Integer) obj);
        } else if (obj instanceof String) {
            return equalsString((String) obj);
        }
        return super.equals(obj);
    }

    public boolean equalsBoxedDouble(Double other) {
        if (other == null)
            return false;
        return nearlyEquals(value, other.floatValue(), getPrecision());
    }

    public boolean equalsBoxedFloat(Float other) {
        if (other == null)
            return false;
        return nearlyEquals(value, other, getPrecision());
    }

    public boolean equalsInteger(Integer other) {
        if (other == null)
            return false;
        return nearlyEquals(value, other.floatValue(), getPrecision());
    }

    @Override
    public int hashCode() {
        // equals uses a tolerance, so values that compare equal must share one hash code.
        return 0;
    }

    /**
     * Empty or unparseable text is never equal; otherwise the parsed number is compared with the
     * usual tolerance, so "1.2345" equals a value of 1.2349.
     */
    public boolean equalsString(String text) {
        if (TextUtils.isEmpty(text))
            return false;
        try {
            float parsed = Float.parseFloat(text);
            return nearlyEquals(value, parsed, getPrecision());
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * 2 indexes epsilons to a tolerance of 0.001 for every equals variant; a subclass overriding
     * this changes both equality and the decimals toString prints.
     */
    public int getPrecision() {
        return 2;
    }

    public String formatWithPrecision(int decimals) {
        return formatFloat(value, decimals);
    }

    @Override
    public String toString() {
        // Prints getPrecision decimals, e.g. 3.14159 becomes "3.14".
        return formatFloat(value, getPrecision());
    }
}
