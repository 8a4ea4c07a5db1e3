/*
 * Reads XML files into node objects and writes nodes back as indented XML. Loading parses the file
 * into a tag tree, has TagRegistry create an object for the root tag name and hands it the child
 * tags. Saving looks up the tag name for the node's class in TagRegistry and lets the node write
 * its own open tag, body and close tag. Indent strings are passed through the writers: null writes
 * no layout text, and any other value is written before each tag with a CRLF after it.
 */
package app.serial;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.Logger2;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlDocs {
    public static final Logger2 logger = TagRegistry.log;

    /**
     * writeObjectBody calls writeOpen, writeBody and writeClose in that order, passing each the
     * same children iterable it got once from getChildren.
     */
    public interface XmlNode {

        boolean isWritable();

        void setLoaded(boolean loaded);

        Iterable getChildren();

        void setChildren(Iterable children);

        void setDirty(boolean dirty);

        void writeOpen(XmlSerializer serializer, String tagName, Iterable children) throws IOException;

        void writeBody(XmlSerializer serializer, String childIndent, Iterable children) throws IOException;

        void writeClose(XmlSerializer serializer, String tagName, Iterable children) throws IOException;
    }

    public interface CreatorContext {
    }

    public interface ClassCreator {

        String getTagName();

        Object create(CreatorContext context);
    }

    /**
     * Returns null for a null tag or when the registry's object for that name is not an XmlNode;
     * otherwise the new node is marked loaded, given the tag's children and marked dirty.
     */
    public static XmlNode createFromTag(DzTagObject tag, CreatorContext context) {
        if (tag == null) {
            return null;
        }

        Object obj = TagRegistry.instantiate(context, tag.name);
        if (!(obj instanceof XmlNode)) {
            return null;
        }

        XmlNode node = (XmlNode) obj;
        node.setLoaded(true);
        node.setChildren(tag.children);
        node.setDirty(true);
        return node;
    }

    /**
     * An empty path returns null, and a missing file is printed and also gives null; other read
     * and parse errors propagate. The stream is closed either way.
     */
    public static XmlNode loadFile(String file, CreatorContext context) throws IOException, XmlPullParserException {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            InputStream is = new FileInputStream(file);
            try {
                parser.setInput(is, "UTF-8");
                return readFrom(parser, context);
            } finally {
                is.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static XmlNode readFrom(XmlPullParser parser, CreatorContext context) throws IOException, XmlPullParserException {
        return createFromTag(DzTagObject.parse(parser), context);
    }

    /**
     * A null root gives false, and so does a class with no registry entry, which is also logged;
     * the root tag name is that entry's name.
     */
    public static boolean saveFile(XmlNode root, String file) throws IOException {
        if (root == null) {
            return false;
        }

        TagRegistry.ClassEntry entry = TagRegistry.findCreator(root.getClass());
        if (entry == null) {
            logger.error("Serialize object without class creator info: " + root.toString());
            return false;
        }

        return writeFile(root, file, entry.name);
    }

    /**
     * An empty path gives false, and a missing-file error is printed and gives false; other IO
     * errors propagate after the stream is closed.
     */
    public static boolean writeFile(XmlNode root, String file, String name) throws IOException {
        if (TextUtils.isEmpty(file)) {
            return false;
        }

        try {
            XmlSerializer serializer = Xml.newSerializer();
            OutputStream os = new FileOutputStream(file);
            try {
                serializer.setOutput(os, "UTF-8");
                // The declaration is written as standalone and followed by CRLF before the root
                // element.
                serializer.startDocument("UTF-8", Boolean.TRUE);
                serializer.text("\r\n");
                // An empty indent puts the root at column zero and its children four spaces in.
                if (!writeObjectBody(root, serializer, name, "")) {
                    return false;
                }
                serializer.endDocument();
                return true;
            } finally {
                os.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up the tag name for a nested object's class, as saveFile does for the root, before
     * writing it at the given indent.
     */
    public static boolean writeObject(XmlNode obj, XmlSerializer serializer, String indent) throws IOException {
        if (obj == null) {
            return false;
        }

        TagRegistry.ClassEntry entry = TagRegistry.findCreator(obj.getClass());
        if (entry == null) {
            logger.error("Serialize object without class creator info: " + obj.toString());
            return false;
        }

        return writeObjectBody(obj, serializer, entry.name, indent);
    }

    public static boolean writeObjectBody(XmlNode obj, XmlSerializer serializer, String name, String indent) throws IOException {
        if (obj == null) {
            return false;
        }

        // A node that is not writable writes nothing, yet the caller still gets true.
        if (!obj.isWritable()) {
            return true;
        }

        Iterable children = obj.getChildren();
        if (indent != null) {
            serializer.text(indent);
        }
        obj.writeOpen(serializer, name, children);
        if (indent != null) {
            serializer.text("\r\n");
        }

        // Children get the indent plus four spaces, so an indent of four spaces becomes eight for
        // the next level; a null indent stays null.
        obj.writeBody(serializer, indent == null ? null : indent + "    ", children);
        if (indent != null) {
            serializer.text(indent);
        }
        obj.writeClose(serializer, name, children);
        if (indent != null) {
            serializer.text("\r\n");
        }

        return true;
    }

    /**
     * Writes a closing tag but prints, instead of throwing, any IO, argument or state errors, so
     * the caller gets no exception.
     */
    public static void endTagSafe(XmlSerializer serializer, String name, String indent) {
        try {
            if (indent != null) {
                serializer.text(indent);
            }
            serializer.endTag(null, name);
            if (indent != null) {
                serializer.text("\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the leading attribute tags as XML attributes. The loop stops at the first child that
     * is not an attribute tag, so later attribute tags are not written here, and null values
     * become empty strings.
     */
    public static void writeStartTag(XmlSerializer serializer, String name, Iterable children, String indent) throws IOException {
        if (indent != null) {
            serializer.text(indent);
        }
        serializer.startTag(null, name);

        if (children != null) {
            for (Object o : children) {
                if (!(o instanceof DzTagObject) || !((DzTagObject)o).isAttribute()) {
                    break;
                }

                DzTagObject tag = (DzTagObject) o;
                serializer.attribute(null, tag.name, StringUtils.nullToEmpty(tag.value));
            }
        }

        if (indent != null) {
            serializer.text("\r\n");
        }
    }

    /**
     * Null text becomes an empty element, and errors while writing the tag itself are printed; the
     * indent and line-break writes outside the try can still throw IOException.
     */
    public static void writeTextTag(XmlSerializer serializer, String name, String text, String indent) throws IOException {
        if (indent != null) {
            serializer.text(indent);
        }
        try {
            serializer.startTag(null, name);
            serializer.text(StringUtils.nullToEmpty(text));
            serializer.endTag(null, name);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (indent != null) {
            serializer.text("\r\n");
        }
    }
}
