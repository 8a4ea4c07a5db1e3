package com.syrovia.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File and path helpers. Paths are plain strings; a "dir path" ends with '/'.
 * Names: getFileName("a/b.1.png") = "b.1.png", getBaseName = "b.1", getExtension = ".png",
 * getParentDir = "a/".
 */
public abstract class FileUtils {

    public static File file(String path) {
        return new File(path);
    }

    public static boolean exists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isDirectory(String path) {
        return !StringUtils.isEmpty(path) && new File(path).isDirectory();
    }

    public static long getFileLength(String path) {
        return StringUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    // ------------------------------------------------------------------ names

    private static int nameStart(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1;
    }

    /** The name with its extension, without the directory. */
    public static String getFileName(String path) {
        if (path == null) return null;
        return path.substring(nameStart(path));
    }

    /** The name without directory and without its last extension. */
    public static String getBaseName(String path) {
        return removeExtension(getFileName(path));
    }

    /** The path without the last extension of its name (the directory is kept). */
    public static String removeExtension(String path) {
        if (path == null) return null;
        int dot = path.lastIndexOf('.');
        return dot > nameStart(path) ? path.substring(0, dot) : path;
    }

    /** The last extension with its dot, e.g. ".png"; "" when the name has none. */
    public static String getExtension(String path) {
        return getExtension(path, false);
    }

    /**
     * @param full true: everything from the first dot of the name, e.g. ".1.png" for "abc.1.png".
     */
    public static String getExtension(String path, boolean full) {
        if (path == null) return "";
        int start = nameStart(path);
        int dot = full ? path.indexOf('.', start + 1) : path.lastIndexOf('.');
        return dot > start ? path.substring(dot) : "";
    }

    /** The path with the last extension replaced by ext (which carries its own dot). */
    public static String replaceExtension(String path, String ext) {
        if (path == null) return null;
        return removeExtension(path) + (ext == null ? "" : ext);
    }

    /** The directory of path with a trailing '/', or "" for a bare name. */
    public static String getParentDir(String path) {
        if (path == null) return "";
        return path.substring(0, nameStart(path));
    }

    public static String withTrailingSlash(String dir) {
        if (dir == null) return "/";
        return dir.endsWith("/") || dir.endsWith("\\") ? dir : dir + "/";
    }

    /** The name up to its first dot, e.g. "Foo_3" for "Foo_3.en.png". */
    public static String normalizeName(String name) {
        if (name == null) return null;
        String fileName = getFileName(name);
        int dot = fileName.indexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** A file:// URI string for a local path. */
    public static String toFileUri(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    // ------------------------------------------------------------------ directories

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String dir) {
        if (StringUtils.isEmpty(dir)) return false;
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /** Creates the directory and returns it as a dir path (with trailing '/'). */
    public static String ensureDirectory(String dir) {
        makeDirs(dir);
        return withTrailingSlash(dir);
    }

    private static void makeParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** Names of the files in dir matching a wildcard pattern ('*', '?'); an empty pattern matches all. */
    public static ArrayList<String> listFiles(String dir, String pattern) {
        final Pattern regex = StringUtils.isEmpty(pattern) ? null : wildcardPattern(pattern);
        return listFiles(dir, new StringUtils.Filter() {
            @Override
            public boolean isNeeded(String name) {
                return regex == null || regex.matcher(name).matches();
            }
        });
    }

    public static ArrayList<String> listFiles(File dir) {
        return listFiles(dir.getPath(), "");
    }

    /** Names (sorted) of the files in dir that the filter accepts. */
    public static ArrayList<String> listFiles(String dir, StringUtils.Filter filter) {
        ArrayList<String> result = new ArrayList<>();
        if (StringUtils.isEmpty(dir)) return result;
        File[] files = new File(dir).listFiles();
        if (files == null) return result;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile() && (filter == null || filter.isNeeded(f.getName()))) {
                result.add(f.getName());
            }
        }
        return result;
    }

    private static Pattern wildcardPattern(String pattern) {
        StringBuilder sb = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*') sb.append(".*");
            else if (c == '?') sb.append('.');
            else sb.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
    }

    /** Copies the files of srcDir matching pattern into dstDir; returns how many were copied. */
    public static int copyFiles(String srcDir, String pattern, String dstDir) {
        int count = 0;
        for (String name : listFiles(srcDir, pattern)) {
            if (copyFile(withTrailingSlash(srcDir) + name, withTrailingSlash(dstDir) + name)) {
                count++;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ delete / copy / move

    /** Deletes a file, or a directory with all it holds. True when nothing is left. */
    public static boolean delete(String path) {
        if (StringUtils.isEmpty(path)) return false;
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean copyFile(String src, String dst) {
        if (StringUtils.isEmpty(src) || StringUtils.isEmpty(dst)) return false;
        File srcFile = new File(src);
        if (!srcFile.isFile()) return false;
        try {
            File dstFile = new File(dst);
            makeParentDirs(dstFile);
            return copyStreamTo(new FileInputStream(srcFile), dstFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moves a file (replacing dst), or merges a directory's contents into dst.
     */
    public static boolean moveFile(String src, String dst) {
        if (StringUtils.isEmpty(src) || StringUtils.isEmpty(dst)) return false;
        File srcFile = new File(src);
        File dstFile = new File(dst);
        if (srcFile.isDirectory()) {
            if (!dstFile.exists() && (dstFile.getParentFile() == null || makeDirs(dstFile.getParent())) && srcFile.renameTo(dstFile)) {
                return true;
            }
            boolean ok = makeDirs(dst);
            File[] children = srcFile.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= moveFile(child.getPath(), new File(dstFile, child.getName()).getPath());
                }
            }
            return ok && srcFile.delete();
        }
        if (!srcFile.exists()) return false;
        makeParentDirs(dstFile);
        if (dstFile.isFile()) {
            dstFile.delete();
        }
        if (srcFile.renameTo(dstFile)) {
            return true;
        }
        return copyFile(src, dst) && srcFile.delete();
    }

    // ------------------------------------------------------------------ read / write

    public static byte[] readBytes(String path) {
        if (StringUtils.isEmpty(path)) return null;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeBytes(String path, byte[] bytes, boolean append) {
        if (StringUtils.isEmpty(path) || bytes == null) return false;
        File file = new File(path);
        makeParentDirs(file);
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's text as UTF-8, or null when it can't be read. */
    public static String readText(String path) {
        byte[] bytes = readBytes(path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Writes text as UTF-8, replacing the file. */
    public static boolean writeText(String path, String text) {
        return writeBytes(path, (text == null ? "" : text).getBytes(StandardCharsets.UTF_8), false);
    }

    /** Copies in to out and closes both. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        if (in == null || out == null) {
            closeQuietly(in);
            closeQuietly(out);
            return false;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies in to the file at path (replacing it) and closes the stream. */
    public static boolean copyStreamTo(InputStream in, String path) {
        try {
            File file = new File(path);
            makeParentDirs(file);
            return copyStream(in, new FileOutputStream(file));
        } catch (IOException e) {
            closeQuietly(in);
            e.printStackTrace();
            return false;
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ------------------------------------------------------------------ zip / assets / Uri

    public static boolean unzip(String zipPath, String dir) {
        return unzip(zipPath, dir, null);
    }

    /**
     * Extracts every entry of the zip under dir.
     * @param charset the encoding of the entry names (e.g. "GBK"); null for UTF-8.
     */
    public static boolean unzip(String zipPath, String dir, String charset) {
        if (StringUtils.isEmpty(zipPath) || StringUtils.isEmpty(dir)) return false;
        Charset cs = StringUtils.isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
        try (ZipFile zip = new ZipFile(new File(zipPath), cs)) {
            File root = new File(dir).getCanonicalFile();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                // An entry may not leave the target directory ("../x").
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    makeParentDirs(target);
                    if (!copyStream(zip.getInputStream(entry), new FileOutputStream(target))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies an asset to dst; returns dst, or null when the copy failed. */
    public static String copyAsset(Context context, String assetName, String dst) {
        try {
            File file = new File(dst);
            makeParentDirs(file);
            return copyStreamTo(context.getAssets().open(assetName), file.getPath()) ? dst : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A local copy of uri, which the caller owns and may delete: the content (a file:// uri's file
     * too) is copied, under its display name, into the app's files dir ("Received"), and that
     * copy's path is returned. Null when it can't be read. A null context means the application
     * context.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (context == null) {
            context = DzApplication.getContext();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        name = StringUtils.isEmpty(name) ? "received" : getFileName(name);
        String path = withTrailingSlash(new File(context.getFilesDir(), "Received").getPath()) + name;
        try {
            return copyStreamTo(resolver.openInputStream(uri), path) ? path : null;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the system installer for the apk (needs a FileProvider "<package>.fileprovider"). */
    public static void installApk(Context context, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
