package com.syrovia.data;

import android.text.TextUtils;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * One node of a parsed XML document: an element or one of its attributes. An element's children
 * hold its attributes first, in document order, then its child elements. Names are local names
 * (the parsers from {@link Xml#newPullParser()} process namespaces, so "r:id" is read as "id").
 */
public class DzTagObject {

    public enum Type {
        /** An attribute of the parent element. */
        Attribute,
        /** An element with neither attributes nor child elements; value holds its text. */
        Text,
        /** An element with attributes or child elements. */
        Container
    }

    public final String name;

    /** Attribute value or element text; null for an element that has child elements. */
    public String value;

    public Type type;

    /** Attributes, then child elements. Null for an attribute. */
    public final ArrayList<DzTagObject> children;

    protected DzTagObject(String name, String value, Type type) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.children = type == Type.Attribute ? null : new ArrayList<DzTagObject>();
    }

    public boolean isAttribute() {
        return type == Type.Attribute;
    }

    /**
     * Attributes are written with the start tag of their element, never on their own.
     */
    public boolean isTransient() {
        return isAttribute();
    }

    /**
     * Reads the element the parser stands on, or the first element after its position, with
     * everything inside it. The parser is left on that element's end tag. Null when the input holds
     * no element.
     */
    public static DzTagObject parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.START_TAG) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return null;
            }
            eventType = parser.next();
        }
        return readElement(parser);
    }

    /**
     * Reads the first element of the stream and closes the stream.
     */
    public static DzTagObject parse(InputStream is) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);
            return parse(parser);
        } finally {
            is.close();
        }
    }

    /**
     * An empty path or a missing file gives null.
     */
    public static DzTagObject load(String path) throws XmlPullParserException, IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return parse(is);
    }

    protected static DzTagObject readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        DzTagObject element = new DzTagObject(parser.getName(), null, Type.Text);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.children.add(new DzTagObject(parser.getAttributeName(i), parser.getAttributeValue(i), Type.Attribute));
        }

        StringBuilder text = new StringBuilder();
        boolean hasElements = false;
        for (int eventType = parser.next(); eventType != XmlPullParser.END_TAG; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                element.children.add(readElement(parser));
                hasElements = true;
            } else if (eventType == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in <" + element.name + ">", parser, null);
            }
        }

        // The text between child elements is only layout whitespace.
        if (!hasElements) {
            element.value = text.toString();
        }
        if (!element.children.isEmpty()) {
            element.type = Type.Container;
        }
        return element;
    }

    /**
     * The first child element of that name (case ignored), or null.
     */
    public DzTagObject child(String name) {
        for (DzTagObject tag : childElements()) {
            if (tag.name.equalsIgnoreCase(name)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * The child elements of that name (case ignored), in document order.
     */
    public Iterable<DzTagObject> children(String name) {
        List<DzTagObject> list = new ArrayList<DzTagObject>();
        for (DzTagObject tag : childElements()) {
            if (tag.name.equalsIgnoreCase(name)) {
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * The children that are elements, not attributes.
     */
    public Iterable<DzTagObject> childElements() {
        List<DzTagObject> list = new ArrayList<DzTagObject>();
        if (children != null) {
            for (DzTagObject tag : children) {
                if (!tag.isAttribute()) {
                    list.add(tag);
                }
            }
        }
        return list;
    }

    /**
     * The value of the attribute of that name (case ignored), or null.
     */
    public String attribute(String name) {
        if (children != null) {
            for (DzTagObject tag : children) {
                if (tag.isAttribute() && tag.name.equalsIgnoreCase(name)) {
                    return tag.value;
                }
            }
        }
        return null;
    }

    public String text() {
        return value;
    }

    /**
     * Writes this node back as XML. An attribute is added to the element being written. An element
     * is written whole; a non-null indent puts it on its own lines, its child elements indented by
     * four more spaces, in the layout XmlDocs writes.
     */
    public void writeTo(XmlSerializer serializer, String indent) throws IOException {
        if (isAttribute()) {
            serializer.attribute(null, name, value == null ? "" : value);
            return;
        }

        if (indent != null) {
            serializer.text(indent);
        }
        serializer.startTag(null, name);
        boolean hasElements = false;
        for (DzTagObject tag : children) {
            if (tag.isAttribute()) {
                tag.writeTo(serializer, null);
            } else {
                hasElements = true;
            }
        }
        if (hasElements) {
            if (indent != null) {
                serializer.text("\r\n");
            }
            for (DzTagObject tag : childElements()) {
                tag.writeTo(serializer, indent == null ? null : indent + "    ");
            }
            if (indent != null) {
                serializer.text(indent);
            }
        } else if (value != null) {
            serializer.text(value);
        }
        serializer.endTag(null, name);
        if (indent != null) {
            serializer.text("\r\n");
        }
    }
}
