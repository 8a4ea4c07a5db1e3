/*
 * Describes one named property of an owner class: its canonical name and normalized key, bit
 * flags, default value and the ValueCodec that parses and formats its values. Construction splits
 * the name into aliases and registers each one with TagRegistry, so a lookup by any alias finds
 * the definition. Typed constructors wrap the default in IntValue, FuzzyFloat or BoolValue and
 * pick a matching codec, while the copy forms reuse another definition's settings. Equality
 * follows isSameProperty and name matching rather than identity, and the as* readers turn a stored
 * value, or else the default, into a typed result.
 */
package app.serial;

import com.syrovia.common.BoolValue;
import com.syrovia.common.ColorValue;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;

public class PropertyDef
{
    public final Class owner;
    public final String name;
    /**
     * Normalized form of name; it is the key under which PropertyObject stores values and the
     * first thing compared in isSameProperty.
     */
    public final String key;
    public final int flags;
    public final Object defaultValue;
    public final ValueCodec codec;
    
    public PropertyDef(Class owner, String name, Object defaultValue, int flags)
    {
        this(owner, name, defaultValue, flags, ValueCodec.IDENTITY);
    }
    
    /**
     * Every other constructor ends here. A null codec falls back to IDENTITY, which stores values
     * unchanged.
     */
    public PropertyDef(Class owner, String name, Object defaultValue, int flags, ValueCodec codec)
    {
        this.owner = owner;
        this.defaultValue = defaultValue;
        this.flags = flags;
        this.codec = codec != null ? codec : ValueCodec.IDENTITY;
        
        // 获取属性相关联的名称列表。
        ArrayList<String> names = StringUtils.uniqueTrimmedList(name);
        // The name string may list several names; the first unique trimmed one becomes the
        // canonical name, and an empty list gives an empty name and key.
        this.name = names.size() > 0 ? (String)names.get(0) : "";
        this.key = StringUtils.normalizedKey(this.name);
        
        // 注册所有相关联的属性名称列表。
        for (String n : names)
        {
            // Each alias is registered to this definition, so any of the names later resolves to
            // it through TagRegistry.getProperty.
            TagRegistry.registerProperty(n, this);
        }
    }
    
    /**
     * Reuses name, default and codec of di under a new owner, replacing only the flags.
     */
    public PropertyDef(Class owner, int flags, PropertyDef di)
    {
        this(owner, di.name, di.defaultValue, flags, di.codec);
    }
    
    /**
     * The constructors from here on keep di's name, flags and codec but replace the default,
     * wrapping numbers and booleans in the value types the as* readers parse.
     */
    public PropertyDef(Class owner, PropertyDef di, float defaultValue)
    {
        this(owner, di.name, new FuzzyFloat(defaultValue), di.flags, di.codec);
    }
    
    public PropertyDef(Class owner, PropertyDef di, double defaultValue)
    {
        this(owner, di.name, new FuzzyFloat(defaultValue), di.flags, di.codec);
    }
    
    public PropertyDef(Class owner, PropertyDef di, boolean defaultValue)
    {
        this(owner, di.name, new BoolValue(defaultValue), di.flags, di.codec);
    }
    
    public PropertyDef(Class owner, PropertyDef di, String defaultValue)
    {
        this(owner, di.name, defaultValue, di.flags, di.codec);
    }
    
    public PropertyDef(Class owner, PropertyDef di, Enum defaultValue)
    {
        this(owner, di.name, defaultValue, di.flags, di.codec);
    }
    
    /**
     * Takes a new name list and default, but keeps di's flags and codec.
     */
    public PropertyDef(Class owner, PropertyDef di, String name, int defaultValue)
    {
        this(owner, name, new IntValue(defaultValue), di.flags, di.codec);
    }
    
    public PropertyDef(Class owner, PropertyDef di, String name, double defaultValue)
    {
        this(owner, name, new FuzzyFloat(defaultValue), di.flags, di.codec);
    }
    
    /**
     * Integer default: flags 0x801 select HEX_INT, while flags 0x001 select OBJECT, which parses
     * values to IntValue and formats them with toString.
     */
    public PropertyDef(Class owner, String name, int defaultValue, int flags)
    {
        // 0x800 标志表示以十六进制格式输出。
        this(owner, name, new IntValue(defaultValue), flags, (flags & 0x800) != 0 ? ValueCodec.HEX_INT : ValueCodec.OBJECT);
    }
    
    /**
     * Float and double defaults both become FuzzyFloat with the FLOAT codec.
     */
    public PropertyDef(Class owner, String name, float defaultValue, int flags)
    {
        this(owner, name, new FuzzyFloat(defaultValue), flags, ValueCodec.FLOAT);
    }
    
    public PropertyDef(Class owner, String name, double defaultValue, int flags)
    {
        this(owner, name, new FuzzyFloat(defaultValue), flags, ValueCodec.FLOAT);
    }
    
    public PropertyDef(Class owner, String name, String defaultValue, int flags)
    {
        this(owner, name, defaultValue, flags, ValueCodec.STRING);
    }
    
    public PropertyDef(Class owner, String name, boolean defaultValue, int flags)
    {
        this(owner, name, new BoolValue(defaultValue), flags, ValueCodec.BOOLEAN);
    }
    
    /**
     * With bit 0x800 set, EnumCodec formats values with toString; otherwise EnumOrdinalCodec
     * writes them as numbers. Both parse against the given constants.
     */
    public PropertyDef(Class owner, String name, Enum[] constants, Enum defaultValue, int flags)
    {
        this(owner, name, defaultValue, flags, (flags & 0x800) != 0 ? new ValueCodec.EnumCodec(constants) : new ValueCodec.EnumOrdinalCodec(constants));
    }
    
    /**
     * Matches the same instance or an equal key. Across different owners it also matches when
     * either owner's registry maps the other definition's key to the expected definition. Within
     * one owner, different keys never match.
     */
    public boolean isSameProperty(PropertyDef d)
    {
        if (this == d)
        {
            return true;
        }
        else if (d == null)
        {
            return false;
        }
        else if (StringUtils.equalsNullSafe(key, d.key))
        {
            return true;
        }
        else if (owner == d.owner)
        {
            return false;
        }
        
        // 本拥有者类型中与另一个属性名对应的定义是否为当前属性。
        if (TagRegistry.getProperty(owner, d.key) == this)
        {
            return true;
        }
        
        // 另一个拥有者类型中与当前属性名对应的定义是否为另一个属性。
        return TagRegistry.getProperty(d.owner, key) == d;
    }
    
    /**
     * Accepts a String as well as a PropertyDef: a string is compared through matchesName, so a
     * definition can equal a plain name. Any other type is unequal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        else if (o instanceof String)
        {
            return matchesName((String)o);
        }
        else if (o instanceof PropertyDef)
        {
            return isSameProperty((PropertyDef)o);
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public int hashCode()
    {
        // Every definition hashes alike, since isSameProperty can match definitions whose keys
        // differ.
        return 0;
    }
    
    /**
     * True if any bit of filter is set in flags; e.g. flags 2 make isPersistent true because 4098
     * & 2 is 2.
     */
    public boolean hasFlag(int filter)
    {
        return (filter & flags) != 0;
    }
    
    public boolean isPersistent()
    {
        return hasFlag(4098);
    }
    
    public boolean isHidden()
    {
        return hasFlag(8);
    }
    
    public boolean isSize()
    {
        return hasFlag(8);
    }
    
    public float getFloat(Object value)
    {
        return asFloat(value);
    }
    
    public boolean isReadOnly()
    {
        return hasFlag(64);
    }
    
    public boolean isLocked()
    {
        return hasFlag(4);
    }
    
    public boolean isPartial()
    {
        return hasFlag(3);
    }
    
    public boolean isTagged()
    {
        return hasFlag(8192);
    }
    
    public boolean isSecret()
    {
        return hasFlag(4096);
    }
    
    @Override
    public String toString()
    {
        return String.format("%s(%s, 0x%08X)", name, owner.getSimpleName(), flags);
    }
    
    /**
     * Compares loosely with the key first, then looks the string up in the owner's registry, so
     * every alias registered in the constructor also matches.
     */
    public boolean matchesName(String key)
    {
        return StringUtils.equalsLoose(this.key, key) ? true : TagRegistry.getProperty(owner, key) == this;
    }
    
    /**
     * Each as* reader parses the given value, falls back to parsing defaultValue, and ends with
     * false, null or 0 when neither parses.
     */
    public boolean asBoolean(Object value)
    {
        BoolValue bv = BoolValue.parse(value);
        if (bv != null)
        {
            return bv.value;
        }
        
        bv = BoolValue.parse(defaultValue);
        return bv != null ? bv.value : false;
    }
    
    /**
     * Returns the values array of the parsed ColorValue.
     */
    public int[] asIntArray(Object value)
    {
        ColorValue iv = ColorValue.parse(value);
        if (iv != null)
        {
            return iv.values;
        }
        
        iv = ColorValue.parse(defaultValue);
        return iv != null ? iv.values : null;
    }
    
    /**
     * Looks the value up by enum class, then the default; null when neither names a constant.
     */
    public Enum asEnum(Class enumType, Object value)
    {
        Enum ev = EnumUtils.fromType(enumType, value);
        if (ev != null)
        {
            return ev;
        }
        
        ev = EnumUtils.fromType(enumType, defaultValue);
        if (ev != null)
        {
            return ev;
        }
        
        return null;
    }
    
    public float asFloat(Object value)
    {
        FuzzyFloat fv = FuzzyFloat.valueOf(value);
        if (fv != null)
        {
            return fv.value;
        }
        
        fv = FuzzyFloat.valueOf(defaultValue);
        return fv != null ? fv.value : 0;
    }
    
    public int asInt(Object value)
    {
        IntValue iv = IntValue.parseValue(value);
        if (iv != null)
        {
            return iv.value;
        }
        
        iv = IntValue.parseValue(defaultValue);
        return iv != null ? iv.value : 0;
    }
    
    /**
     * Same lookup as asEnum, but restricted to the given constants array.
     */
    public Enum asEnumOf(Enum[] constants, Object value)
    {
        Enum ev = EnumUtils.fromArray(constants, value);
        if (ev != null)
        {
            return ev;
        }
        
        ev = EnumUtils.fromArray(constants, defaultValue);
        if (ev != null)
        {
            return ev;
        }
        
        return null;
    }
    
    /**
     * Formats through the codec. A null value, or a null result from format, falls back to
     * formatting defaultValue, and a null default gives null.
     */
    public String asString(Object value)
    {
        if (value != null)
        {
            String result = PropertyDef.this.codec.format(value);
            if (result != null)
            {
                return result;
            }
        }
        
        if (defaultValue == null)
        {
            return null;
        }
        
        return PropertyDef.this.codec.format(defaultValue);
    }
}
