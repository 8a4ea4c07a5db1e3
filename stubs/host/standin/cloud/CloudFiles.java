/*
 * Stand-in content of the cloud server (host side, used by CloudServer): the font list, made of copies of this
 * machine's DejaVu fonts (each served as a .zip of its .ttf, with a preview picture), the logo list and pictures, and
 * the update package. The pictures are plain placeholders made here, one solid shape each.
 */
package standin.cloud;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class CloudFiles {
    private static final File FONT_DIR = new File("/usr/share/fonts/truetype/dejavu");
    /** The logos: name, group ("first/second"), colour, round. */
    private static final Object[][] LOGOS = {
            {"red-square", "Shapes/Squares", 0xD32F2F, false},
            {"blue-square", "Shapes/Squares", 0x1976D2, false},
            {"green-circle", "Shapes/Circles", 0x388E3C, true},
    };

    private CloudFiles() {
    }

    /** One entry per font file: its file name is fontName; the name inside the font is fontNameL, its family the group. */
    static List<JSONObject> fonts(String url) {
        List<JSONObject> list = new ArrayList<>();
        File[] files = FONT_DIR.listFiles((dir, name) -> name.endsWith(".ttf"));
        if (files == null) return list;
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - 4);
            JSONObject font = new JSONObject();
            font.put("fontName", name);
            font.put("fontFlag", "0");
            font.put("imageVersion", "1");
            font.put("downloadURL", url + "/font/" + name + ".zip");
            try {
                java.awt.Font face = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, file);
                font.put("fontNameL", face.getFontName());
                font.put("groupName", face.getFamily());
            } catch (Exception e) {
                font.put("fontNameL", name);
                font.put("groupName", "DejaVu");
            }
            list.add(font);
        }
        return list;
    }

    /** name.zip: the font file in a zip; name.language.png: its preview (a grey bar). */
    static byte[] font(String file) throws IOException {
        String name = file.substring(0, Math.max(0, file.indexOf('.')));
        File ttf = new File(FONT_DIR, name + ".ttf");
        if (name.isEmpty() || !ttf.isFile()) return null;
        if (file.endsWith(".zip")) return zip(name + ".ttf", Files.readAllBytes(ttf.toPath()));
        return file.endsWith(".png") ? png(false, 0x9E9E9E, 240, 40) : null;
    }

    static List<JSONObject> logos() {
        List<JSONObject> list = new ArrayList<>();
        for (Object[] logo : LOGOS) {
            JSONObject info = new JSONObject();
            info.put("groupName", logo[1]);
            info.put("logoVersion", "1");
            info.put("downloadURL", "logo/" + logo[0] + ".png");
            info.put("logoFlag", 0);
            list.add(info);
        }
        return list;
    }

    static byte[] logo(String file) throws IOException {
        for (Object[] logo : LOGOS) {
            if (file.equals(logo[0] + ".png")) return png((Boolean) logo[3], (Integer) logo[2], 96, 96);
        }
        return null;
    }

    /** The update package: a zip naming the release. */
    static byte[] releasePackage(String versionName) throws IOException {
        return zip("release.txt", ("version " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A picture of one solid shape, a rectangle or an oval, filling it. */
    private static byte[] png(boolean round, int rgb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        if (round) g.fillOval(0, 0, width, height);
        else g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
