/*
 * Holds a per-instance map of property values keyed by normalized name, layered over the defaults
 * of the PropertyDef entries registered for the runtime class, plus a list of tags it does not
 * recognise. Reads resolve a definition against the class registry and fall back to its default.
 * Writes go through the definition's codec, skip unchanged values and notify attached
 * RecordListeners with a ChangeEvent2. For XML, setChildren loads child tags into values or
 * unknown tags, and writeOpen, writeBody and writeClose must run in that order to emit attributes,
 * child elements and the end tag. onChanged replays or reverses a change event on this object.
 */
package app.serial;

import android.text.TextUtils;

import com.syrovia.common.BoolValue;
import com.syrovia.common.ColorValue;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.IntValue;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider.ChangedType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

/**
 * Dynamic property object registered under the generic "DzObject" element.
 */
public class PropertyObject implements ChangeListener2, XmlDocs.XmlNode
{
    /**
     * Shared by every instance as the result of getTags when no tags are held, so it has to stay
     * empty.
     */
    protected static final Iterable EMPTY_TAGS = new ArrayList();
    /**
     * Class entry pairing this class with a creator that answers to the "DzObject" element and
     * builds a fresh, empty PropertyObject.
     */
    protected static final TagRegistry.ClassEntry TYPE = new TagRegistry.ClassEntry(PropertyObject.class, new XmlDocs.ClassCreator()
    {
        @Override
        public String getTagName()
        {
            return "DzObject";
        }
        
        @Override
        public Object create(XmlDocs.CreatorContext ctx)
        {
            return new PropertyObject();
        }
    });
    
    /**
     * Stored values keyed by PropertyDef.key or by a normalized name. A key present here overrides
     * the definition's default, even when the stored value is null.
     */
    protected final HashMap values = new HashMap(15);
    /**
     * Tags kept for re-output. The field is null whenever there are none, and isEmpty relies on
     * that.
     */
    protected ArrayList tags = null;
    /**
     * RecordListeners attached through onAttach; notifyChanged builds events only when this set
     * has members.
     */
    protected final ListenerSet listeners = new ListenerSet();
    
    /**
     * Rejects null tags and tags with an empty name. Duplicates are kept, each appended in order.
     */
    public boolean addTag(DzTagObject tag)
    {
        if (tag == null || TextUtils.isEmpty(tag.name))
            return false;
        
        if (tags == null)
        {
            tags = new ArrayList();
        }
        
        tags.add(tag);
        return true;
    }
    
    /**
     * True when a value is stored under the key or the runtime class has a definition registered
     * for it.
     */
    public boolean hasProperty(PropertyDef def)
    {
        return hasStoredValue(def) || findProperty(def) != null;
    }
    
    public boolean hasAnyKey(String key)
    {
        return hasStoredKey(key) || findPropertyByName(key) != null;
    }
    
    public boolean hasStoredValue(PropertyDef def)
    {
        if (def == null)
            return false;
        else
            return hasStoredKey(def.key);
    }
    
    public boolean hasStoredKey(String key)
    {
        return values.containsKey(StringUtils.normalizedKey(key));
    }
    
    /**
     * Copies through setValueByName, so keys with a registered definition are parsed and announced
     * as changes while other keys are stored raw. Tags are appended, not replaced.
     */
    public void copyFrom(PropertyObject o)
    {
        // 复制指定对象的所有属性。
        for (String key : (Set<String>)o.values.keySet())
        {
            setValueByName(key, o.getValueByName(key));
        }
        
        // 复制指定对象的所有标签。
        if (o.tags != null)
        {
            for (DzTagObject tag : (ArrayList<DzTagObject>)o.tags)
            {
                addTag(tag);
            }
        }
    }
    
    /**
     * Each typed getter first resolves the definition for this class, then lets it convert the
     * stored value or default; a null definition yields false, null or 0.
     */
    public boolean getBoolean(PropertyDef def)
    {
        def = resolveProperty(def);
        return def == null ? false : def.asBoolean(getValue(def));
    }
    
    public int[] getIntArray(PropertyDef def)
    {
        def = resolveProperty(def);
        return def == null ? null : def.asIntArray(getValue(def));
    }
    
    /**
     * Looks the creator entry up by the runtime class, so subclasses get their own entry.
     */
    public TagRegistry.ClassEntry getType()
    {
        return TagRegistry.findCreator(getClass());
    }
    
    public Iterable getTags()
    {
        return tags != null ? tags : EMPTY_TAGS;
    }
    
    public Enum getEnum(Class cls, PropertyDef def)
    {
        def = resolveProperty(def);
        return def == null ? null : def.asEnum(cls, getValue(def));
    }
    
    public Enum getEnumOf(Enum[] array, PropertyDef def)
    {
        def = resolveProperty(def);
        return def == null ? null : def.asEnumOf(array, getValue(def));
    }
    
    public float getFloat(PropertyDef def)
    {
        def = resolveProperty(def);
        return def == null ? 0f : def.asFloat(getValue(def));
    }
    
    public int getInt(PropertyDef def)
    {
        def = resolveProperty(def);
        return def == null ? 0 : def.asInt(getValue(def));
    }
    
    public PropertyDef findProperty(PropertyDef def)
    {
        return def == null ? null : findPropertyByName(def.key);
    }
    
    public PropertyDef findPropertyByName(String key)
    {
        return TagRegistry.getProperty(getClass(), key);
    }
    
    /**
     * Prefers the definition registered for the runtime class under the same key, so a registered
     * redefinition with its own default and codec wins over the one passed in. Unregistered
     * definitions are used as given.
     */
    protected PropertyDef resolveProperty(PropertyDef def)
    {
        if (def == null)
        {
            return null;
        }
        
        // 查找与指定的属性名对应的属性定义。
        PropertyDef d = findPropertyByName(def.key);
        return d != null ? d : def;
    }
    
    public String getString(PropertyDef def)
    {
        def = resolveProperty(def);
        return def == null ? null : def.asString(getValue(def));
    }
    
    /**
     * A stored entry wins even when it holds null. Otherwise the default comes from the resolved
     * definition, which may differ from def.
     */
    public Object getValue(PropertyDef def)
    {
        if (def == null)
        {
            return null;
        }
        
        // 查找与指定的属性名对应的自定义属性值。
        if (values.containsKey(def.key))
        {
            return values.get(def.key);
        }
        
        // 查找与指定属性名对应的默认属性值。
        def = resolveProperty(def);
        return def.defaultValue;
    }
    
    /**
     * Normalizes the name first, the same way setValueByName stores keys, so both use the same map
     * entry; an unknown name with no stored value gives null.
     */
    public Object getValueByName(String key)
    {
        key = StringUtils.normalizedKey(key);
        
        // 查找与指定的属性名对应的自定义属性值。
        if (values.containsKey(key))
        {
            return values.get(key);
        }
        
        // 查找与指定属性名对应的默认属性值。
        PropertyDef def = findPropertyByName(key);
        return def == null ? null : def.defaultValue;
    }
    
    @Override
    public Iterable getChildren()
    {
        return TagRegistry.getVisibleProperties(getClass(), values.keySet());
    }
    
    /**
     * Reloads defaults from the registered default object through setLoaded(false); setDirty does
     * nothing in this class.
     */
    public void reset()
    {
        setLoaded(false);
        setDirty(false);
    }
    
    @Override
    public void onAttach(RecordListener listener)
    {
        listeners.addListener(listener);
    }
    
    /**
     * Acts only on events whose listener equals this object. The sender side reverses a change and
     * the receiving side replays it. Both act only while the current value still matches what the
     * event expected, so a value that was changed again elsewhere is left alone.
     */
    @Override
    public void onChanged(ChangeEvent2 te, boolean isSender)
    {
        if (te == null || !equals(te.listener))
        {
            // 非本对象的事件。
            return;
        }
        
        if (isSender)
        {
            // 是否为发送端。
            Object toValue = te.newValue;
            // With no new value, the target's default is compared instead, since no stored entry
            // reads back as a default.
            if (toValue == null)
            {
                toValue = (te.target != null ? te.target.defaultValue : null);
            }
            
            // E.g. for an event from 1 to 5: if getValue still gives 5, the value is set back to
            // 1; if another change made it 7, nothing happens.
            if (ObjectUtils.equalsNullSafe(getValue(te.target), toValue))
            {
                // 值未被其他端的更改覆盖，响应取消操作。
                setValue(te.target, te.oldValue);
            }
        }
        else
        {
            // 是否为接收端。
            Object fromValue = te.oldValue;
            if (fromValue == null)
            {
                fromValue = (te.target != null ? te.target.defaultValue : null);
            }
            
            // E.g. a received Set from 1 to 5 applies 5 only while the value still reads 1. Clear
            // removes the entry under the same check, and other change types are ignored.
            switch (te.changeType)
            {
            case Set:
                if (ObjectUtils.equalsNullSafe(getValue(te.target), fromValue))
                {
                    // 值未被其他端的更改覆盖，响应更改操作。
                    setValue(te.target, te.newValue);
                }
            break;
            
            case Clear:
                if (ObjectUtils.equalsNullSafe(getValue(te.target), fromValue))
                {
                    // 值未被其他端的更改覆盖，响应删除操作。
                    removeValue(te.target);
                }
            break;
            }
        }
    }
    
    public boolean removeValue(PropertyDef def)
    {
        if (def == null)
        {
            return false;
        }
        else
        {
            return removeValueByName(def.key);
        }
    }
    
    /**
     * Returns false for an empty name or a missing entry. Only keys with a registered definition
     * raise a Clear event; other entries are removed without notice.
     */
    public boolean removeValueByName(String key)
    {
        // 删除指定名称的自定义属性。
        if (TextUtils.isEmpty(key))
        {
            return false;
        }
        
        key = StringUtils.normalizedKey(key);
        if (!values.containsKey(key))
        {
            // 自定义属性不存在。
            return false;
        }
        
        PropertyDef def = findPropertyByName(key);
        // The old value is read before the removal so the event can carry it.
        Object oldValue = values.get(key);
        values.remove(key);
        if (def != null)
        {
            // 对象的属性被删除。
            notifyChanged(def, oldValue, null, ChangedType.Clear);
        }
        return true;
    }
    
    public void onUnknownTags(List unknowns)
    {
    }
    
    /**
     * Checks that tags is null, not just empty; takeTag and clear reset it to null.
     */
    public boolean isEmpty()
    {
        // 对象为空，需要判断自定义属性值为空和自定义标签列表为空。
        return values.isEmpty() && tags == null;
    }
    
    protected boolean isPersistent(PropertyDef def)
    {
        return def != null && def.isPersistent();
    }
    
    /**
     * XmlSerializer accepts attributes only right after startTag, so every attribute is written
     * here before writeBody adds any child: first the tagged persistent properties, then attribute
     * tags whose name is not a stored key or a registered property.
     */
    @Override
    public void writeOpen(XmlSerializer s, String tag, Iterable props)
            throws IOException
    {
        s.startTag(null, tag);
        
        // 输出所有标签属性。
        for (PropertyDef def : (Iterable<PropertyDef>)props)
        {
            if (!def.isTagged() || !isPersistent(def))
            {
                continue;
            }
            
            // 输出为节点的特性。
            writeProperty(s, def);
        }
        
        for (DzTagObject tag1 : (Iterable<DzTagObject>)getTags())
        {
            if (!tag1.isAttribute())
            {
                continue;
            }
            
            // 输出标签节点，忽略已经定义的属性。
            if (!hasAnyKey(tag1.name))
            {
                writeTag(s, tag1);
            }
        }
    }
    
    /**
     * Writes persistent non-tagged properties as text child elements named after the property,
     * then the non-attribute tags.
     */
    @Override
    public void writeBody(XmlSerializer s, String tag, Iterable props)
            throws IOException
    {
        // 输出所有非标签属性节点。
        for (PropertyDef def : (Iterable<PropertyDef>)props)
        {
            if (def.isTagged() || !isPersistent(def))
            {
                continue;
            }
            
            // 输出属性子节点。
            writeStringProperty(s, def, tag);
        }
        
        writeTags(s, tag);
    }
    
    @Override
    public void writeClose(XmlSerializer s, String tag, Iterable props)
            throws IOException
    {
        s.endTag(null, tag);
    }
    
    /**
     * The event object is created only when someone is listening.
     */
    protected void notifyChanged(PropertyDef def, Object oldValue, Object newValue, ChangedType ct)
    {
        if (listeners.hasListeners())
        {
            // 存在侦听者，触发事件。
            ChangeEvent2 ev = new ChangeEvent2(this, def, oldValue, newValue, ct);
            listeners.dispatchChange(ev);
        }
    }
    
    /**
     * Reading removes the tag through takeTag. A second call for the same name gives the next
     * match or null, and the removed tag is no longer written out.
     */
    public String getTagText(String key)
    {
        DzTagObject tag = takeTag(key);
        return tag == null ? null : tag.value;
    }
    
    @Override
    public void onDetach(RecordListener listener)
    {
        listeners.removeListener(listener);
    }
    
    /**
     * Scans from the end, so the most recently added of several matching tags is taken first;
     * names are compared loosely.
     */
    public DzTagObject takeTag(String key)
    {
        if (tags == null)
        {
            return null;
        }
        
        // 查找与指定的名称对应的标签。
        for (int i = tags.size() - 1; i >= 0; i--)
        {
            DzTagObject tag = (DzTagObject)tags.get(i);
            if (StringUtils.equalsLoose(tag.name, key))
            {
                tags.remove(i);
                if (tags.isEmpty())
                {
                    tags = null;
                }
                
                return tag;
            }
        }
        
        return null;
    }
    
    /**
     * Returns false when nothing is held. Clear events go out for registered keys while the map
     * still holds them, so each event's old value comes from the live map; the map and the tags
     * are dropped afterwards.
     */
    public boolean clear()
    {
        if (isEmpty())
        {
            return false;
        }
        
        if (listeners.hasListeners())
        {
            for (String key : (Set<String>)values.keySet())
            {
                // 查找与指定名称对应的属性。
                PropertyDef def = findPropertyByName(key);
                if (def != null)
                {
                    notifyChanged(def, values.get(key), null, ChangedType.Clear);
                }
            }
        }
        
        values.clear();
        tags = null;
        return true;
    }
    
    public void writeTag(XmlSerializer serializer, DzTagObject tag)
            throws IOException
    {
        serializer.attribute(null, tag.name, StringUtils.nullToEmpty(tag.value));
    }
    
    /**
     * Only false does anything: the registered default object for the runtime class, if there is
     * one, is copied in through copyFrom, which overwrites matching values and appends its tags.
     */
    @Override
    public void setLoaded(boolean loaded)
    {
        if (!loaded)
        {
            // 将当前对象复制默认元素中的所有属性。
            PropertyObject def = TagRegistry.getDefaultObject(getClass());
            if (def != null)
            {
                copyFrom(def);
            }
        }
    }
    
    /**
     * Writes the codec-formatted value as an attribute named after the property's canonical name.
     */
    public void writeProperty(XmlSerializer serializer, PropertyDef def)
            throws IOException
    {
        serializer.attribute(null, def.name, StringUtils.nullToEmpty(getString(def)));
    }
    
    /**
     * Null input is ignored. Container children and names with no registered definition are kept
     * as tags, and the others go through setStringTag, so the codec parses their text. Registered
     * properties whose name never appeared with a value are then passed to onUnknownTags, which
     * does nothing in this class.
     */
    @Override
    public void setChildren(Iterable children)
    {
        if (children == null)
        {
            return;
        }
        
        Class<?> type = getClass();
        
        // 处理子结点、属性节点和标签。
        List<String> list = new ArrayList<String>();
        for (DzTagObject tag : (Iterable<DzTagObject>)children)
        {
            // 记录带有值的名称。
            if (!StringUtils.isEmpty(tag.value))
            {
                // Only names that carry a non-empty value count as present in the final check.
                list.add(tag.name);
            }
            
            // 普通子元素和标签分别处理。
            if (tag.type == DzTagObject.Type.Container)
            {
                addUnknownTag(tag);
            }
            else
            {
                // 查找与指定的名称对应的属性。
                PropertyDef def = TagRegistry.getProperty(type, tag.name);
                if (def == null)
                {
                    addUnknownTag(tag);
                }
                else
                {
                    // 设置属性值或者标签。
                    setStringTag(def, tag.value);
                }
            }
        }
        
        // 收集未出现在子节点中的已定义属性。
        List<PropertyDef> props = new ArrayList<PropertyDef>();
        Collection<PropertyDef> values = TagRegistry.getProperties(type);
        for (PropertyDef def : values)
        {
            // E.g. with definitions a and b and children a="1" and b="", only b is passed on, even
            // though its empty text was still set.
            if (!list.contains(def.name))
            {
                props.add(def);
            }
        }
        
        onUnknownTags(props);
    }
    
    /**
     * Counterpart of the attribute pass in writeOpen: writes only non-attribute tags, each through
     * its own writeTo with the parent element name, and skips names that are stored keys or
     * registered properties.
     */
    protected void writeTags(XmlSerializer s, String tag)
            throws IOException
    {
        for (DzTagObject tag1 : (Iterable<DzTagObject>)getTags())
        {
            if (tag1.isAttribute())
            {
                continue;
            }
            
            // 输出非标签节点，忽略已经定义的属性。
            if (!hasAnyKey(tag1.name))
            {
                tag1.writeTo(s, tag);
            }
        }
    }
    
    public void setStringTag(PropertyDef def, String text)
    {
        // 设置标签值，采用默认处理方式。
        setValue(def, text);
    }
    
    public void writeStringProperty(XmlSerializer serializer, PropertyDef def, String elementName)
            throws IOException
    {
        // 输出字符串属性节点。
        XmlDocs.writeTextTag(serializer, def.name, getString(def), elementName);
    }
    
    public void addUnknownTag(DzTagObject tag)
    {
        // 缓存未知标签，以便在后续重新输出。
        addTag(tag);
    }
    
    @Override
    public boolean isWritable()
    {
        return true;
    }
    
    @Override
    public void setDirty(boolean dirty)
    {
    }
    
    /**
     * Each typed setter wraps the primitive in the value type the matching getter parses, then
     * uses setValue's change check and notification.
     */
    public boolean setBoolean(PropertyDef def, boolean value)
    {
        return setValue(def, new BoolValue(value));
    }
    
    /**
     * Wraps the single int in a ColorValue before storing it.
     */
    public boolean setIntArray(PropertyDef def, int value)
    {
        return setValue(def, new ColorValue(value));
    }
    
    public boolean setDouble(PropertyDef def, double value)
    {
        return setValue(def, new FuzzyFloat(value));
    }
    
    public boolean setFloat(PropertyDef def, float value)
    {
        return setValue(def, new FuzzyFloat(value));
    }
    
    public boolean setInt(PropertyDef def, int value)
    {
        return setValue(def, new IntValue(value));
    }
    
    public boolean setString(PropertyDef def, String value)
    {
        return setValue(def, value);
    }
    
    /**
     * Registered names take the setValue path, with codec parsing and a change event. Other names
     * are stored raw with no event, and an empty name is rejected only in this second case.
     * Returns whether the stored value changed.
     */
    public boolean setValueByName(String key, Object value)
    {
        // 优先按已定义的属性设置。
        PropertyDef def = findPropertyByName(key);
        if (def != null)
        {
            return setValue(def, value);
        }
        else if (TextUtils.isEmpty(key))
        {
            return false;
        }
        
        // 获取格式化后的属性名称。
        key = StringUtils.normalizedKey(key);
        
        // Compares with the stored entry only, because an unregistered name has no default.
        Object oldValue = values.containsKey(key) ? values.get(key) : null;
        if (oldValue == null ? value == null : oldValue.equals(value))
        {
            // 无变更。
            return false;
        }
        else
        {
            // 保存当前自定义属性值。
            values.put(key, value);
            return true;
        }
    }
    
    /**
     * Overridden by the controls (a table's position, its cells' geometry). setValue does not ask
     * it: the editor places a table, and the table lays out its cells, through the plain setters.
     */
    protected boolean canSetValue(PropertyDef def)
    {
        return true;
    }
    
    public boolean isValid()
    {
        return true;
    }
    
    /**
     * Returns true only when the value differs from the stored one, or from the default when
     * nothing is stored.
     */
    public boolean setValue(PropertyDef def, Object value)
    {
        // 忽略未定义的属性。
        if (def == null)
        {
            return false;
        }
        
        // 将变更按指定属性定义的方式格式化一下。
        def = resolveProperty(def);
        if (value != null)
        {
            // A codec that returns null could not read the value, so the raw value is kept; e.g.
            // with BOOLEAN, input that BoolValue.parse rejects is stored as the original object.
            Object v = def.codec.parse(value);
            value = v != null ? v : value;
        }
        
        // 与当前值（或默认值）相同则无变更。
        Object oldValue = values.containsKey(def.key) ? values.get(def.key) : def.defaultValue;
        if (oldValue == null)
        {
            if (value == null)
            {
                // 无变更。
                return false;
            }
        }
        else if (oldValue.equals(value))
        {
            // 无变更。
            return false;
        }
        
        // 保存当前属性值。
        values.put(def.key, value);
        
        // 属性值被更改。
        notifyChanged(def, oldValue, value, ChangedType.Set);
        return true;
    }
}
