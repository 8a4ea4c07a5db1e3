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

/**
 * Process-wide registries keyed by class and by normalized tag name. creators, nameCreators and
 * propertyCache are guarded by the creators lock, and tables by its own lock.
 */
public abstract class TagRegistry {

    public static final Logger2 log = Logger2.forName("DzEditor");

    private static final HashMap creators = new HashMap<>(29);

    private static final HashMap nameCreators = new HashMap<>(53);

    private static final HashMap propertyCache = new HashMap<>(29);

    private static final HashMap tables = new HashMap<>(29);

    /**
     * Shared by every empty result, so callers must not add to it.
     */
    public static final List EMPTY = new ArrayList<>();

    public static class ClassEntry {
        public final XmlDocs.ClassCreator creator;
        public final String name;
        public final Class type;

        /**
         * Constructing an entry registers it. A later entry for the same class or tag name
         * replaces the earlier one.
         */
        public ClassEntry(Class<?> cls, XmlDocs.ClassCreator classCreator) {
            this.type = cls;
            this.creator = classCreator;
            ArrayList<String> uniqueTrimmedList = StringUtils.uniqueTrimmedList(classCreator.getTagName());
            // The first tag name is the primary name, or empty when there is none.
            this.name = uniqueTrimmedList.size() > 0 ? uniqueTrimmedList.get(0) : "";
            synchronized (TagRegistry.creators) {
                TagRegistry.creators.put(cls, this);
                Iterator<String> it = uniqueTrimmedList.iterator();
                while (it.hasNext()) {
                    TagRegistry.nameCreators.put(StringUtils.normalizedKey(it.next()), this);
                }
            }
        }

        public Object create(XmlDocs.CreatorContext creatorContext) {
            return this.creator.create(creatorContext);
        }
    }

    static class PropertyTable {
        final HashMap byName;
        final List names;

        private PropertyTable() {
            this.names = new ArrayList(15);
            this.byName = new HashMap(15);
        }

        /**
         * Shallow copy: the PropertyDef objects themselves are shared.
         */
        @Override
        public PropertyTable clone() {
            PropertyTable propertyTable = new PropertyTable();
            propertyTable.names.addAll(this.names);
            propertyTable.byName.putAll(this.byName);
            return propertyTable;
        }

        public PropertyDef find(String str) {
            String normalizedKey = StringUtils.normalizedKey(str);
            if (this.byName.containsKey(normalizedKey)) {
                return (PropertyDef) this.byName.get(normalizedKey);
            }
            return null;
        }

        /**
         * Empty names are ignored. names keeps the spelling from the first registration, while a
         * later one replaces only the definition.
         */
        public void put(String str, PropertyDef propertyDef) {
            if (TextUtils.isEmpty(str)) {
                return;
            }
            String normalizedKey = StringUtils.normalizedKey(str);
            // Keeps the definition's own key string when it is equal. Lookups behave the same
            // either way.
            if (propertyDef.key.equals(normalizedKey)) {
                normalizedKey = propertyDef.key;
            }
            if (!this.byName.containsKey(normalizedKey)) {
                this.names.add(str);
            }
            this.byName.put(normalizedKey, propertyDef);
        }
    }

    /**
     * A class's first registration copies the nearest registered superclass table. Superclass
     * properties added after that copy are not seen by the subclass.
     */
    static void registerProperty(String str, PropertyDef propertyDef) {
        HashMap hashMap = tables;
        synchronized (hashMap) {
            if (!hashMap.containsKey(propertyDef.owner)) {
                PropertyTable findTable = findTable(propertyDef.owner);
                if (findTable == null) {
                    findTable = new PropertyTable();
                } else {
                    findTable = (PropertyTable) findTable.clone();
                }
                hashMap.put(propertyDef.owner, findTable);
            }
            ((PropertyTable) hashMap.get(propertyDef.owner)).put(str, propertyDef);
        }
    }

    public static Object instantiate(XmlDocs.CreatorContext creatorContext, String str) {
        ClassEntry findCreatorByName = findCreatorByName(str);
        if (findCreatorByName == null) {
            return null;
        }
        return findCreatorByName.create(creatorContext);
    }

    /**
     * Walks up the superclasses, so a subclass with no entry of its own uses its ancestor's
     * creator. Logs and returns null when none is found.
     */
    public static ClassEntry findCreator(Class<?> cls) {
        synchronized (creators) {
            Class cls2 = cls;
            while (cls2 != null) {
                HashMap hashMap = creators;
                if (hashMap.containsKey(cls2)) {
                    return (ClassEntry) hashMap.get(cls2);
                }
                cls2 = cls2.getSuperclass();
            }
            log.error("getClassCreator() failed! " + cls.toString());
            return null;
        }
    }

    public static ClassEntry findCreatorByName(String str) {
        synchronized (creators) {
            String normalizedKey = StringUtils.normalizedKey(str);
            HashMap hashMap = nameCreators;
            if (hashMap.containsKey(normalizedKey)) {
                return (ClassEntry) hashMap.get(normalizedKey);
            }
            return null;
        }
    }

    public static PropertyObject getDefaultObject(Class<?> cls) {
        return getDefaultObjectWith(cls, null);
    }

    /**
     * Without a context, this returns only a cached object and null otherwise.
     */
    public static PropertyObject getDefaultObjectWith(Class<?> cls, XmlDocs.CreatorContext creatorContext) {
        Object obj;
        synchronized (creators) {
            PropertyObject propertyObject = null;
            if (propertyCache.containsKey(cls)) {
                return (PropertyObject) propertyCache.get(cls);
            }
            if (creatorContext != null) {
                try {
                    ClassEntry findCreator = findCreator(cls);
                    // A creator that throws or does not yield a PropertyObject falls back to a
                    // plain PropertyObject. That fallback is cached for the class from then on.
                    propertyObject = (findCreator == null || !((obj = findCreator.create(creatorContext)) instanceof PropertyObject)) ? null : (PropertyObject) obj;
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

    /**
     * The lock is taken per step, so the walk is not atomic against concurrent registration.
     */
    static PropertyTable findTable(Class<?> cls) {
        while (cls != null) {
            HashMap hashMap = tables;
            synchronized (hashMap) {
                if (hashMap.containsKey(cls)) {
                    return (PropertyTable) hashMap.get(cls);
                }
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    public static Collection<PropertyDef> getProperties(Class<?> cls) {
        PropertyTable findTable = findTable(cls);
        // Returns a live view of the table, not a copy.
        return findTable == null ? EMPTY : findTable.byName.values();
    }

    /**
     * Results keep registration order. Each definition appears once, under the name equal to its
     * own name, so aliases are skipped. A null collection admits all persistent properties, and
     * secret ones pass any filter.
     */
    public static List<PropertyDef> getVisibleProperties(Class<?> cls, Collection<String> collection) {
        PropertyTable findTable = findTable(cls);
        if (findTable == null) {
            return EMPTY;
        }
        ArrayList arrayList = new ArrayList(15);
        synchronized (tables) {
            for (String str : (List<String>) findTable.names) {
                PropertyDef propertyDef = (PropertyDef) findTable.byName.get(StringUtils.normalizedKey(str));
                if (propertyDef.isPersistent() && StringUtils.equalsLoose(str, propertyDef.name) && (propertyDef.isSecret() || collection == null || collection.contains(propertyDef.key))) {
                    arrayList.add(propertyDef);
                }
            }
        }
        return arrayList;
    }

    public static PropertyDef getProperty(Class<?> cls, String str) {
        PropertyTable findTable = findTable(cls);
        if (findTable == null) {
            return null;
        }
        return findTable.find(str);
    }

    /**
     * Does nothing unless verbose logging is on. It holds the creators lock and takes the tables
     * lock inside it, so locks must be acquired in that order elsewhere.
     */
    public static void dumpRegistry() {
        if (log.isVerboseEnabled()) {
            synchronized (creators) {
                DzArrayList<String> dzArrayList = new DzArrayList<>();
                for (ClassEntry classEntry : (Collection<ClassEntry>) creators.values()) {
                    dzArrayList.addSorted(classEntry.name, StringUtils.ignoreCaseOrder);
                }
                int i = 0;
                int i2 = 0;
                for (String str : dzArrayList) {
                    i++;
                    ClassEntry namedEntry = findCreatorByName(str);
                    List<PropertyDef> visibleProperties = namedEntry == null ? null : getVisibleProperties(namedEntry.type, null);
                    if (visibleProperties == null || visibleProperties.isEmpty()) {
                        Logger2 logger2 = log;
                        logger2.verbose("Class " + IntValue.toPaddedString(i, 2) + " " + str + " (0)");
                        logger2.verbose("    (none)");
                    } else {
                        log.verbose("Class " + IntValue.toPaddedString(i, 2) + " " + str + " (" + visibleProperties.size() + ")");
                        for (PropertyDef propertyDef : visibleProperties) {
                            log.verbose("    " + propertyDef.name + ", " + IntValue.toHexString(propertyDef.flags) + ", " + propertyDef.defaultValue);
                        }
                    }
                }
                log.verbose("************************");
                dzArrayList.clear();
                HashMap hashMap = new HashMap();
                synchronized (tables) {
                    for (Class cls : (Set<Class>) tables.keySet()) {
                        dzArrayList.addSorted(cls.getName(), StringUtils.naturalOrder);
                        hashMap.put(cls.getName(), cls);
                    }
                    for (String str2 : dzArrayList) {
                        Logger2 logger22 = log;
                        i2++;
                        logger22.verbose("Class " + IntValue.toPaddedString(i2, 2) + " " + str2 + ", " + ((PropertyTable) tables.get(hashMap.get(str2))).names.size());
                    }
                }
            }
        }
    }
}
