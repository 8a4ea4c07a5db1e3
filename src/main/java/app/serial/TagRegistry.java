/*
 * Static registry that maps classes and normalized tag names to ClassEntry creators, keeps one
 * property table per class, and caches one default PropertyObject per class. Creating a ClassEntry
 * registers it as a side effect, and instantiate and findCreator look it up by tag name or along
 * the superclass chain. registerProperty gives a class its own table the first time it gets a
 * property, seeded from the nearest ancestor's table, and findTable, getProperties, getProperty
 * and getVisibleProperties read those tables. The creators lock guards creators, nameCreators and
 * propertyCache, and the tables lock guards tables.
 */
package app.serial;

import android.text.TextUtils;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.IntValue;
import com.syrovia.common.Logger2;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class TagRegistry {

    public static final Logger2 log = Logger2.forName("DzEditor");

    /**
     * Keys are tag names passed through StringUtils.normalizedKey; several names can point to one
     * entry.
     */
    private static final HashMap creators = new HashMap<>(29);

    private static final HashMap nameCreators = new HashMap<>(53);

    /**
     * Filled only by getDefaultObjectWith when a context is given.
     */
    private static final HashMap propertyCache = new HashMap<>(29);

    private static final HashMap tables = new HashMap<>(29);

    /**
     * Shared instance that the lookups return when a class has no table.
     */
    public static final List EMPTY = new ArrayList<>();

    public static class ClassEntry {
        public final XmlDocs.ClassCreator creator;
        public final String name;
        public final Class type;

        /**
         * Registration happens in the constructor under the creators lock; a later entry for the
         * same class or normalized tag name replaces the earlier one in the map.
         */
        public ClassEntry(Class<?> cls, XmlDocs.ClassCreator classCreator) {
            this.type = cls;
            this.creator = classCreator;
            ArrayList<String> tagNames = StringUtils.uniqueTrimmedList(classCreator.getTagName());
            // The first unique trimmed tag name becomes the display name, or "" when getTagName
            // yields none.
            this.name = tagNames.size() > 0 ? tagNames.get(0) : "";
            synchronized (TagRegistry.creators) {
                TagRegistry.creators.put(cls, this);
                Iterator<String> it = tagNames.iterator();
                while (it.hasNext()) {
                    TagRegistry.nameCreators.put(StringUtils.normalizedKey(it.next()), this);
                }
            }
        }

        public Object create(XmlDocs.CreatorContext creatorContext) {
            return this.creator.create(creatorContext);
        }
    }

    /**
     * names keeps registration order and original spelling, aliases included; byName maps each
     * normalized name to its definition.
     */
    static class PropertyTable {
        final HashMap byName;
        final List names;

        private PropertyTable() {
            this.names = new ArrayList(15);
            this.byName = new HashMap(15);
        }

        @Override
        public PropertyTable clone() {
            // Copies the name list and map entries into a new table, so both tables share the same
            // PropertyDef objects.
            PropertyTable propertyTable = new PropertyTable();
            propertyTable.names.addAll(this.names);
            propertyTable.byName.putAll(this.byName);
            return propertyTable;
        }

        public PropertyDef find(String name) {
            String normalizedKey = StringUtils.normalizedKey(name);
            if (this.byName.containsKey(normalizedKey)) {
                return (PropertyDef) this.byName.get(normalizedKey);
            }
            return null;
        }

        public void put(String name, PropertyDef propertyDef) {
            // An empty or null name is ignored.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            String normalizedKey = StringUtils.normalizedKey(name);
            if (propertyDef.key.equals(normalizedKey)) {
                normalizedKey = propertyDef.key;
            }
            // A repeated name is listed once, but its definition is replaced by the newest one.
            if (!this.byName.containsKey(normalizedKey)) {
                this.names.add(name);
            }
            this.byName.put(normalizedKey, propertyDef);
        }
    }

    static void registerProperty(String name, PropertyDef propertyDef) {
        synchronized (tables) {
            // The first property registered for a class copies the nearest ancestor's table as it
            // is at that moment; properties added to the ancestor later do not reach this copy.
            if (!tables.containsKey(propertyDef.owner)) {
                PropertyTable table = findTable(propertyDef.owner);
                if (table == null) {
                    table = new PropertyTable();
                } else {
                    table = table.clone();
                }
                tables.put(propertyDef.owner, table);
            }
            ((PropertyTable) tables.get(propertyDef.owner)).put(name, propertyDef);
        }
    }

    public static Object instantiate(XmlDocs.CreatorContext creatorContext, String tagName) {
        ClassEntry entry = findCreatorByName(tagName);
        if (entry == null) {
            return null;
        }
        return entry.create(creatorContext);
    }

    public static ClassEntry findCreator(Class<?> cls) {
        synchronized (creators) {
            // Walks from cls up through its superclasses and returns the first registered entry;
            // when none matches it logs an error and returns null.
            Class type = cls;
            while (type != null) {
                if (creators.containsKey(type)) {
                    return (ClassEntry) creators.get(type);
                }
                type = type.getSuperclass();
            }
            log.error("getClassCreator() failed! " + cls.toString());
            return null;
        }
    }

    public static ClassEntry findCreatorByName(String tagName) {
        synchronized (creators) {
            String normalizedKey = StringUtils.normalizedKey(tagName);
            if (nameCreators.containsKey(normalizedKey)) {
                return (ClassEntry) nameCreators.get(normalizedKey);
            }
            return null;
        }
    }

    public static PropertyObject getDefaultObject(Class<?> cls) {
        return getDefaultObjectWith(cls, null);
    }

    public static PropertyObject getDefaultObjectWith(Class<?> cls, XmlDocs.CreatorContext creatorContext) {
        Object created;
        synchronized (creators) {
            PropertyObject propertyObject = null;
            // A cached object is returned whatever context is passed; without a context and
            // without a cached value the result is null and nothing is cached.
            if (propertyCache.containsKey(cls)) {
                return (PropertyObject) propertyCache.get(cls);
            }
            if (creatorContext != null) {
                try {
                    // A creator that throws, is missing, or makes something that is not a
                    // PropertyObject leads to a plain PropertyObject, which is then cached for
                    // later calls.
                    ClassEntry entry = findCreator(cls);
                    propertyObject = (entry == null || !((created = entry.create(creatorContext)) instanceof PropertyObject)) ? null : (PropertyObject) created;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (propertyObject == null) {
                    propertyObject = new PropertyObject();
                }
                propertyCache.put(cls, propertyObject);
                return propertyObject;
            }
            return null;
        }
    }

    static PropertyTable findTable(Class<?> cls) {
        // The lock is taken once per level of the superclass walk, not for the whole walk.
        while (cls != null) {
            synchronized (tables) {
                if (tables.containsKey(cls)) {
                    return (PropertyTable) tables.get(cls);
                }
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static Collection<PropertyDef> getProperties(Class<?> cls) {
        PropertyTable table = findTable(cls);
        // Returns the map's values view: no registration order, and a definition stored under
        // several aliases appears once per alias.
        return table == null ? EMPTY : table.byName.values();
    }

    /**
     * Results keep registration order. Each definition appears once, under the name equal to its
     * own name, so aliases are skipped. Null keys admit all persistent properties, and secret
     * ones pass any filter.
     */
    public static List<PropertyDef> getVisibleProperties(Class<?> cls, Collection<String> keys) {
        PropertyTable table = findTable(cls);
        if (table == null) {
            return EMPTY;
        }
        // Holding the tables lock keeps names and byName from changing between the two reads.
        ArrayList result = new ArrayList(15);
        synchronized (tables) {
            for (String name : (List<String>) table.names) {
                PropertyDef propertyDef = (PropertyDef) table.byName.get(StringUtils.normalizedKey(name));
                if (propertyDef.isPersistent() && StringUtils.equalsLoose(name, propertyDef.name) && (propertyDef.isSecret() || keys == null || keys.contains(propertyDef.key))) {
                    result.add(propertyDef);
                }
            }
        }
        return result;
    }

    public static PropertyDef getProperty(Class<?> cls, String name) {
        PropertyTable table = findTable(cls);
        if (table == null) {
            return null;
        }
        return table.find(name);
    }

    public static void dumpRegistry() {
        // Does nothing unless verbose logging is on.
        if (log.isVerboseEnabled()) {
            synchronized (creators) {
                DzArrayList<String> names = new DzArrayList<>();
                for (ClassEntry classEntry : (Collection<ClassEntry>) creators.values()) {
                    // First section: creators sorted by tag name ignoring case, each with every
                    // persistent visible property, since keys are null; classes without properties
                    // print "(0)" and "(none)".
                    names.addSorted(classEntry.name, StringUtils.ignoreCaseOrder);
                }
                int i = 0;
                int j = 0;
                for (String name : names) {
                    i++;
                    // Re-enters the creators lock held above, which Java monitors allow on the
                    // same thread.
                    ClassEntry namedEntry = findCreatorByName(name);
                    List<PropertyDef> visibleProperties = namedEntry == null ? null : getVisibleProperties(namedEntry.type, null);
                    if (visibleProperties == null || visibleProperties.isEmpty()) {
                        log.verbose("Class " + IntValue.toPaddedString(i, 2) + " " + name + " (0)");
                        log.verbose("    (none)");
                    } else {
                        log.verbose("Class " + IntValue.toPaddedString(i, 2) + " " + name + " (" + visibleProperties.size() + ")");
                        for (PropertyDef propertyDef : visibleProperties) {
                            log.verbose("    " + propertyDef.name + ", " + IntValue.toHexString(propertyDef.flags) + ", " + propertyDef.defaultValue);
                        }
                    }
                }
                log.verbose("************************");
                names.clear();
                // Second section: classes that own property tables, sorted by class name, each
                // with its count of registered names, aliases included.
                HashMap classesByName = new HashMap();
                synchronized (tables) {
                    for (Class cls : (Set<Class>) tables.keySet()) {
                        names.addSorted(cls.getName(), StringUtils.naturalOrder);
                        classesByName.put(cls.getName(), cls);
                    }
                    for (String name : names) {
                        j++;
                        log.verbose("Class " + IntValue.toPaddedString(j, 2) + " " + name + ", " + ((PropertyTable) tables.get(classesByName.get(name))).names.size());
                    }
                }
            }
        }
    }
}
