/*
 * Strategies that turn incoming property values into the form a PropertyDef stores (parse) and
 * back into attribute or element text (format). parse may return null when it cannot read its
 * input, and PropertyObject.setValue then keeps the raw value. The shared constants are single
 * instances handed to PropertyDef constructors, while the enum codecs are built per definition
 * from its constants array. format defaults to toString; subclasses print hex, precision 3,
 * booleans or enum numbers instead.
 */
package app.serial;

import com.syrovia.common.BoolValue;
import com.syrovia.common.ColorValue;
import com.syrovia.common.DzArrays;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.IntValue;

/**
 * Converts property values and formats them as text.
 */
public abstract class ValueCodec
{
    /**
     * OBJECT parses values to IntValue but formats them with plain toString.
     */
    public static final ObjectCodec OBJECT = new ObjectCodec();
    /**
     * Typed as ObjectCodec because HexIntCodec extends it; it parses the same way and only formats
     * differently.
     */
    public static final ObjectCodec HEX_INT = new HexIntCodec();
    public static final FloatCodec FLOAT = new FloatCodec();
    public static final StringCodec STRING = new StringCodec();
    public static final IntArrayCodec INT_ARRAY = new IntArrayCodec();
    public static final IntCodec INT = new IntCodec();
    public static final BooleanCodec BOOLEAN = new BooleanCodec();
    public static final IdentityCodec IDENTITY = new IdentityCodec();
    
    /**
     * Returns every value unchanged; PropertyDef uses it when no codec is given.
     */
    public static class IdentityCodec extends ValueCodec
    {
        @Override
        public Object parse(Object o)
        {
            return o;
        }
    }
    
    public static class ObjectCodec extends ValueCodec
    {
        @Override
        public Object parse(Object o)
        {
            return IntValue.parseValue(o);
        }
    }
    
    public static class HexIntCodec extends ObjectCodec
    {
        @Override
        public String format(Object o)
        {
            IntValue iv = IntValue.parseValue(o);
            // Integers are printed in hex with a prefix; values that are not integers fall back to
            // toString.
            return iv != null ? IntValue.formatHex(iv.value, true, DzArrays.HexSeperator.WithOx) : super.format(o);
        }
    }
    
    public static class FloatCodec extends ValueCodec
    {
        @Override
        public String format(Object o)
        {
            FuzzyFloat fv = FuzzyFloat.valueOf(o);
            // Readable numbers are printed with precision 3; other values fall back to toString.
            return fv != null ? fv.formatWithPrecision(3) : super.format(o);
        }
        
        @Override
        public Object parse(Object o)
        {
            return FuzzyFloat.valueOf(o);
        }
    }
    
    /**
     * Stores the text form of any non-null value.
     */
    public static class StringCodec extends ValueCodec
    {
        @Override
        public Object parse(Object o)
        {
            return o == null ? null : o.toString();
        }
    }
    
    public static class IntArrayCodec extends ValueCodec
    {
        @Override
        public String format(Object o)
        {
            ColorValue iv = ColorValue.parse(o);
            // Values that parse as a ColorValue use its toString; others use the default format.
            return iv != null ? iv.toString() : super.format(o);
        }
        
        @Override
        public Object parse(Object o)
        {
            return ColorValue.parse(o);
        }
    }
    
    public static class IntCodec extends ValueCodec
    {
        @Override
        public String format(Object o)
        {
            IntValue iv = IntValue.parseValue(o);
            // Values that parse as an IntValue use its toString; others use the default format.
            return iv != null ? iv.toString() : super.format(o);
        }
        
        @Override
        public Object parse(Object o)
        {
            return IntValue.parseValue(o);
        }
    }
    
    public static class BooleanCodec extends ValueCodec
    {
        @Override
        public String format(Object o)
        {
            BoolValue bv = BoolValue.parse(o);
            // Values that parse as a BoolValue use its toString; others use the default format.
            return bv != null ? bv.toString() : super.format(o);
        }
        
        @Override
        public Object parse(Object o)
        {
            return BoolValue.parse(o);
        }
    }
    
    public static class EnumCodec extends ValueCodec
    {
        protected final Class enumType;
        protected final Enum[] constants;
        
        public EnumCodec(Enum[] constants)
        {
            this.constants = constants;
            // The enum class is taken from the first constant, so a null or empty array leaves it
            // null.
            this.enumType = constants != null && constants.length > 0 ? constants[0].getDeclaringClass() : null;
        }
        
        /**
         * Looks the input up among the constants first. For arrays of at least two it then reads
         * the input as a boolean and maps false to the first constant and true to the second; e.g.
         * with constants {OFF, ON}, input that parses as true gives ON. Anything else gives null.
         */
        @Override
        public Object parse(Object o)
        {
            Enum[] constants = this.constants;
            if (constants == null)
            {
                // 按枚举类型查找，类型未知时返回空。
                Enum value = EnumUtils.fromType(enumType, o);
                if (value != null || enumType == null)
                {
                    return value;
                }
                
                constants = (Enum[])enumType.getEnumConstants();
            }
            else
            {
                // 在枚举数组中查找枚举元素。
                Enum value = EnumUtils.fromArray(constants, o);
                if (value != null)
                {
                    return value;
                }
            }
            
            // 仅适用于布尔类型的查找，其他情况返回空值。
            if (constants != null && constants.length >= 2)
            {
                BoolValue bv = BoolValue.parse(o);
                if (bv != null)
                {
                    return constants[bv.value ? 1 : 0];
                }
            }
            return null;
        }
    }
    
    /**
     * Writes an enum as a number: a ValueEnum's value(), or else its ordinal, so the third
     * constant of a plain enum becomes "2". Unmatched input falls back to toString, and parsing is
     * inherited from EnumCodec.
     */
    public static class EnumOrdinalCodec extends EnumCodec
    {
        public EnumOrdinalCodec(Enum[] constants)
        {
            super(constants);
        }
        
        @Override
        public String format(Object o)
        {
            Enum ev = EnumUtils.fromArray(constants, o);
            return ev != null ? (ev instanceof EnumUtils.ValueEnum ? Integer.toString(((EnumUtils.ValueEnum)ev).value()) : Integer.toString(ev.ordinal()))
                    : super.format(o);
        }
    }
    
    /**
     * Returns the stored form of o, or null if o cannot be read.
     */
    public abstract Object parse(Object o);
    
    /**
     * Null stays null; any other value uses toString.
     */
    public String format(Object o)
    {
        return o == null ? null : o.toString();
    }
}
