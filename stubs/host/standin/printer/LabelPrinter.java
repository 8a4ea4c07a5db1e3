// Stand-in for the Bluetooth label printer (a device, which can't be had here), run on the host beside the app
// under Robolectric's Bluetooth shadows. While the app searches it is found under its name with a signal (RSSI);
// it answers the app's protocol on the RFCOMM socket the app opens: its info (0x41) and debug info (0x49) as
// key=value text, the setting tags (0x42 gap type, 0x43 darkness, 0x44 speed, 0x45 gap length, 0x47 motor mode,
// 0x48 auto power-off, 0x4D switches) kept as its state, and each page (0x20 ... 0x28) decoded line by line into
// an image, kept and written to target/printer-pages/page-N.png, then answered with the page-done frame (0x28:
// 0, or the fault code while it is out of paper). Its QR code and NFC tag carry its address.
package standin.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

import com.syrovia.printer.IDzPrinter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class LabelPrinter {
    public static final String NAME = "P1-0001";
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final File PAGE_DIR = new File("target/printer-pages");
    /** The page-done and status code of an empty paper roll (the app's fault codes are its PrintFailReason order). */
    static final int NO_PAPER = IDzPrinter.PrintFailReason.No_Paper.ordinal();

    public final String name;
    public final String address;
    /** The signal the app hears while it searches. */
    public volatile int rssi = -55;
    public volatile boolean paperOut;

    protected final Map<String, String> settings = new LinkedHashMap<>();
    protected final List<BufferedImage> pages = new ArrayList<>();
    protected int printLines;
    protected int blankLines;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Handler main = new Handler(Looper.getMainLooper());
    protected final List<OutputStream> links = new ArrayList<>();
    protected volatile boolean on = true;

    public LabelPrinter(String name, String address) {
        this.name = name;
        this.address = address;
        String[] initial = {"dpi=203", "width=384", "darkness=2", "darknessCount=5", "speed=2", "speedCount=5", "gapType=2",
                "gapTypes=0123", "gapLength=300", "motorMode=0", "autoPowerOff=15", "autoOutPage=0", "hintVoice=1", "battery=80",
                "manufacturer=Stand-in", "softwareVersion=20240101", "hardwareVersion=1.0"};
        for (String pair : initial) settings.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    }

    /** Switches the host's Bluetooth on and this printer (NAME, ADDRESS) with it. */
    public static LabelPrinter start() {
        return new LabelPrinter(NAME, ADDRESS).switchOn();
    }

    public LabelPrinter switchOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        File[] old = PAGE_DIR.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        nextSocket();
        Thread radio = new Thread(this::listen, "LabelPrinter");
        radio.setDaemon(true);
        radio.start();
        return this;
    }

    /** The printer goes away: its links close and it is no longer found. */
    public synchronized void switchOff() {
        on = false;
        for (OutputStream link : links) close(link);
    }

    /** The settings it keeps, by the keys of its info reply. */
    public synchronized Map<String, String> settings() {
        return new LinkedHashMap<>(settings);
    }

    /** The pages printed, in order. */
    public synchronized List<BufferedImage> pages() {
        return new ArrayList<>(pages);
    }

    /** The text of the QR code on its case. */
    public String qrCode() {
        return "https://label.printer/printer?id=" + address;
    }

    /** The intent of a phone touching its NFC tag: MAC (last byte first), type, dpi, width, address type SPP, name. */
    public Intent nfcTag() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] tag = new byte[25 + nameBytes.length];
        tag[0] = (byte) 0xAA;
        tag[1] = (byte) (tag.length - 3);
        String[] mac = address.split(":");
        for (int i = 0; i < 6; i++) tag[7 - i] = (byte) Integer.parseInt(mac[i], 16);
        tag[11] = (byte) 203;
        tag[13] = (byte) 384;
        tag[14] = (byte) (384 >> 8);
        System.arraycopy(nameBytes, 0, tag, 24, nameBytes.length);
        tag[tag.length - 1] = (byte) 0xBB;
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/octet-stream", tag));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
    }

    protected boolean alive() {
        return on && RuntimeEnvironment.getApplication() == app;
    }

    /**
     * Robolectric hands out one socket for every connect: once the app has connected it, this serves it and puts a
     * fresh one in its place for the next connect. While the host searches the printer is heard once a second.
     */
    protected void listen() {
        long heard = 0;
        try {
            while (alive()) {
                BluetoothSocket linked = nextSocket();
                if (linked != null) {
                    Thread link = new Thread(() -> serve(linked), "LabelPrinter link");
                    link.setDaemon(true);
                    link.start();
                }
                if (BluetoothAdapter.getDefaultAdapter().isDiscovering() && System.currentTimeMillis() - heard >= 1000) {
                    heard = System.currentTimeMillis();
                    main.post(this::answerInquiry);
                }
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            // the host is going down
        }
    }

    /** The socket the app has just connected, or null; either way a fresh one waits for the next connect. */
    protected static BluetoothSocket nextSocket() {
        synchronized (ShadowBluetoothDevice.class) {
            BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
            if (socket != null && !socket.isConnected()) return null;
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", Shadow.newInstanceOf(BluetoothSocket.class));
            return socket;
        }
    }

    protected void answerInquiry() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!alive() || !adapter.isDiscovering()) return;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
    }

    /** One link: frames in, replies out, until either end closes it. */
    protected void serve(BluetoothSocket socket) {
        ShadowBluetoothSocket end = shadowOf(socket);
        InputStream in = end.getOutputStreamSink();
        OutputStream out = end.getInputStreamFeeder();
        synchronized (this) {
            links.add(out);
        }
        Page page = null;
        byte[] buffer = new byte[0];
        try {
            while (alive() && socket.isConnected()) {
                int count = in.available();
                if (count <= 0) {
                    Thread.sleep(2);
                    continue;
                }
                int old = buffer.length;
                buffer = Arrays.copyOf(buffer, old + count);
                int read = in.read(buffer, old, count);
                synchronized (in) {
                    in.notifyAll(); // the app's write waits on the pipe for the room just made
                }
                buffer = Arrays.copyOf(buffer, old + Math.max(read, 0));
                int used = 0;
                while (used < buffer.length) {
                    if (buffer[used] != 0x1F) {
                        used++; // not a frame, such as the byte after a switch frame
                        continue;
                    }
                    if (buffer.length - used < 3) break;
                    int size = buffer[used + 2] & 0xFF;
                    int header = 3;
                    if (size >= 0xC0) {
                        if (buffer.length - used < 4) break;
                        size = (size & 0x3F) << 8 | buffer[used + 3] & 0xFF;
                        header = 4;
                    }
                    if (buffer.length - used < header + size) break;
                    byte[] payload = Arrays.copyOfRange(buffer, used + header, used + header + size);
                    page = take(out, buffer[used + 1], payload, page);
                    used += header + size;
                }
                buffer = Arrays.copyOfRange(buffer, used, buffer.length);
            }
        } catch (IOException | InterruptedException e) {
            // the app's end is gone
        }
        close(out);
    }

    /** Handles one frame; returns the page being received. */
    protected synchronized Page take(OutputStream out, byte tag, byte[] p, Page page) throws IOException {
        switch (tag) {
            case 0x41:
                send(out, tag, "name=" + name + "\n" + text(settings) + "status=" + (paperOut ? NO_PAPER : 0) + "\n");
                break;
            case 0x49:
                send(out, tag, "printPages=" + pages.size() + "\nprintLines=" + printLines + "\nnullLines=" + blankLines
                        + "\nworkLines=" + (printLines + blankLines) + "\n");
                break;
            case 0x20:
                return new Page();
            case 0x27:
                if (page != null) page.lineBytes = u16(p, 0);
                break;
            case 0x26:
                if (page != null) page.size(u16(p, 0));
                break;
            case 0x21:
                if (page != null) page.line(u16(p, 0) + 1, u16(p, 2), Arrays.copyOfRange(p, 4, p.length));
                break;
            case 0x22:
                if (page != null) page.y += u16(p, 0) + 1;
                break;
            case 0x28:
                if (page != null && !paperOut) keep(page);
                send(out, tag, new byte[]{(byte) (paperOut ? NO_PAPER : 0)});
                return null;
            default:
                // a setting sent inside a page is that page's own
                if (page == null) set(tag, p);
                break;
        }
        return page;
    }

    protected void set(byte tag, byte[] p) {
        switch (tag) {
            case 0x42: settings.put("gapType", "" + (p[0] & 0xFF)); break;
            case 0x43: settings.put("darkness", "" + (p[0] & 0xFF)); break;
            case 0x44: settings.put("speed", "" + (p[0] & 0xFF)); break;
            case 0x45: settings.put("gapLength", "" + (p.length == 3 ? (p[0] & 0x3F) << 16 | u16(p, 1) : u16(p, 0))); break;
            case 0x47: settings.put("motorMode", "" + (p[0] & 0xFF)); break;
            case 0x48: settings.put("autoPowerOff", "" + u16(p, 0)); break;
            case 0x4D:
                // [value, 0, 0, switch, 0]: switch 4 feeds the label out after printing; switch 8 silences the voice
                if (p[3] == 0x04) settings.put("autoOutPage", "" + p[0]);
                if (p[3] == 0x08) settings.put("hintVoice", p[0] == 0 ? "1" : "0");
                break;
            default:
                break;
        }
    }

    protected void keep(Page page) throws IOException {
        pages.add(page.image);
        printLines += page.printed;
        blankLines += page.image.getHeight() - page.printed;
        PAGE_DIR.mkdirs();
        ImageIO.write(page.image, "png", new File(PAGE_DIR, "page-" + pages.size() + ".png"));
    }

    protected static void send(OutputStream out, byte tag, String text) throws IOException {
        send(out, tag, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The one reply format: 0x1F, tag, count (one byte below 0xC0, else two with the top bits set), payload. */
    protected static void send(OutputStream out, byte tag, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x1F);
        frame.write(tag);
        if (payload.length >= 0xC0) frame.write(0xC0 | payload.length >> 8);
        frame.write(payload.length);
        frame.write(payload, 0, payload.length);
        out.write(frame.toByteArray());
        out.flush();
    }

    protected static String text(Map<String, String> values) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) text.append(value.getKey()).append('=').append(value.getValue()).append('\n');
        return text.toString();
    }

    protected static int u16(byte[] p, int index) {
        return (p[index] & 0xFF) << 8 | p[index + 1] & 0xFF;
    }

    protected static void close(OutputStream link) {
        try {
            link.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** A page being received: its line width in bytes, its image and the next line. */
    protected static class Page {
        int lineBytes;
        BufferedImage image;
        int y;
        int printed;

        void size(int lines) {
            image = new BufferedImage(lineBytes * 8, lines, BufferedImage.TYPE_BYTE_GRAY);
            Arrays.fill(((DataBufferByte) image.getRaster().getDataBuffer()).getData(), (byte) 255);
        }

        /** The same dots, from byte offset on, on count lines. */
        void line(int count, int offset, byte[] dots) {
            for (int row = y; row < y + count && image != null && row < image.getHeight(); row++) {
                for (int bit = 0; bit < dots.length * 8; bit++) {
                    int x = offset * 8 + bit;
                    if ((dots[bit / 8] & 0x80 >>> (bit % 8)) != 0 && x < image.getWidth()) image.getRaster().setSample(x, row, 0, 0);
                }
            }
            y += count;
            printed += count;
        }
    }
}
