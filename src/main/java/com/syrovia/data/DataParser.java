package com.syrovia.data;

import java.nio.charset.StandardCharsets;

/**
 * Cuts the bytes a printer sends into packets and text lines. A packet has the layout of
 * {@link PrinterCommand}: PREFIX, command, count, payload. Anything else is text up to a line end
 * (CR, LF or NUL) or up to the next packet. Input may arrive in any pieces; an incomplete packet or
 * line waits for the next call. Each packet and line goes to {@link #onPackage} / {@link #onMessage}
 * and then to the handler, when one is set.
 */
public abstract class DataParser {

    public interface Handler {
        void onMessage(String message);

        void onPackage(DataPackage pkg);
    }

    protected volatile Handler handler;
    protected byte[] buffer = new byte[256];
    protected int length;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected abstract void onMessage(String message);

    protected abstract void onPackage(DataPackage pkg);

    public void parse(byte[] data) {
        if (data == null || data.length == 0) return;
        if (length + data.length > buffer.length) {
            byte[] grown = new byte[Math.max(buffer.length * 2, length + data.length)];
            System.arraycopy(buffer, 0, grown, 0, length);
            buffer = grown;
        }
        System.arraycopy(data, 0, buffer, length, data.length);
        length += data.length;

        int start = 0;
        while (start < length) {
            int used = buffer[start] == PrinterCommand.PREFIX ? takePackage(start) : takeMessage(start);
            if (used <= 0) break;
            start += used;
        }
        System.arraycopy(buffer, start, buffer, 0, length - start);
        length -= start;
    }

    /** Bytes used by the packet at start, or 0 when it is not complete yet. */
    protected int takePackage(int start) {
        int available = length - start;
        if (available < 3) return 0;
        int count = buffer[start + 2] & 0xFF;
        int header = 3;
        if (count >= 0xC0) {
            if (available < 4) return 0;
            count = ((count & 0x3F) << 8) | (buffer[start + 3] & 0xFF);
            header = 4;
        }
        if (available < header + count) return 0;

        byte[] payload = new byte[count];
        System.arraycopy(buffer, start + header, payload, 0, count);
        DataPackage pkg = new DataPackage(buffer[start + 1], payload);
        onPackage(pkg);
        Handler h = handler;
        if (h != null) h.onPackage(pkg);
        return header + count;
    }

    /** Bytes used by the text at start (with its line end), or 0 when no end is seen yet. */
    protected int takeMessage(int start) {
        int end = start;
        while (end < length && !isLineEnd(buffer[end]) && buffer[end] != PrinterCommand.PREFIX) end++;
        if (end >= length) return 0;

        int next = end;
        while (next < length && isLineEnd(buffer[next])) next++;
        if (end > start) {
            String message = new String(buffer, start, end - start, StandardCharsets.UTF_8);
            onMessage(message);
            Handler h = handler;
            if (h != null) h.onMessage(message);
        }
        return next - start;
    }

    protected static boolean isLineEnd(byte b) {
        return b == '\r' || b == '\n' || b == 0;
    }
}
