package app.label;

import com.syrovia.common.FileUtils;

/**
 * An image file kept beside a label as {@code <label stem>.<n>.<ext>}; fileName is the part after
 * the stem (for example ".1.png"), which the label stores after its own stem.
 */
public class ImageFile {
    public final String path;
    public final String fileName;

    protected ImageFile(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    /**
     * dir and stem may be null: the stem is then the file name up to its first dot.
     */
    public static ImageFile fromPath(String dir, String stem, String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        String name = FileUtils.getFileName(path);
        if (dir != null && !dir.equalsIgnoreCase(FileUtils.getParentDir(path))) {
            return null;
        }
        if (stem == null) {
            int dot = name.indexOf('.');
            stem = dot < 0 ? name : name.substring(0, dot);
        }
        if (!name.startsWith(stem)
                || (name.length() > stem.length() && name.charAt(stem.length()) != '.')) {
            return null;
        }
        return new ImageFile(path, name.substring(stem.length()));
    }
}
