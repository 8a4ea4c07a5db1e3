/*
 * Turns an Android bitmap into printer commands collected in a DataPackage.DataAddress buffer, one
 * page per printBitmap call. applyParams reads the Bundle options and queues the page opening and
 * settings. drawBitmap mirrors and rotates the image, thresholds each row into a packed bit line
 * and hands it to queueLine. endPage flushes what is pending and patches the page header with
 * measured dot statistics. queueLine and advanceLine run a small state machine in lineAction that
 * merges consecutive identical rows and runs of blank rows, and flushLine sends each merged row in
 * the shortest available encoding.
 */
package com.syrovia.data;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.BitUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.IntValue;
import com.syrovia.common.Logger2;
import com.syrovia.printer.ExtendedPrinter;
import app.resource2.StringIds;

public class BitmapPackage {
    public static final Logger2 LOG = Logger2.forName("DzPrinter.BitmapPackage");
    /**
     * When false, useRle stays off and every line goes out in raw form whatever the printer
     * supports.
     */
    public static boolean SUPPORT_SUPER_BITMAP = DzConfig.getBoolean(StringIds.DzPrinter_support_super_bitmap, true);
    /**
     * When false, PAGE_KEY is ignored and the page opening always carries key 0.
     */
    public static boolean SUPPORT_PAGE_KEY = DzConfig.getBoolean(StringIds.DzPrinter_support_page_key, true);

    /**
     * States of the line queue. None means no page is open, and queueLine, advanceLine and endPage
     * refuse work. Line means blank rows are being counted in pendingLines. Print means
     * pendingLine holds a row waiting to be sent pendingLines times.
     */
    protected enum LineAction {
        None,
        Line,
        Print
    }

    protected final BluetoothUtils.DeviceInfo printerInfo;
    protected final ExtendedPrinter.PrinterParam printerSpec;
    protected final short model;
    protected final int features;
    protected final int dpi;
    /**
     * Printable width in dots; drawBitmap clips the image and margins to it.
     */
    protected final int printWidth;

    // Buffer bytes for printing
    protected DataPackage.DataAddress buffer;
    protected LineAction lineAction;
    /**
     * Last queued non-blank row, kept by reference. queueLine stores the caller's array, so that
     * array must not change afterwards; drawBitmap meets this by allocating a fresh array per row.
     */
    protected byte[] pendingLine;
    /**
     * Bytes of pendingLine up to and including its last non-zero byte.
     */
    protected int pendingLength;
    protected int pendingLines; // 也用于记录连续空白行
    /**
     * Row sent before the pending one, the reference for the difference encodings; emitBlankLines
     * clears it, so a diff never spans blank rows.
     */
    protected byte[] prevLine;
    protected int prevLength;
    /**
     * Bytes per row, set from the used width in drawBitmap. It is also the limit at which every
     * encoder gives up, because an encoding that would not fit in one raw row is not worth
     * sending.
     */
    protected int lineBytes;

    /**
     * Set from HOR_FLIP; drawBitmap flips before it rotates.
     */
    protected boolean mirror;
    /**
     * Buffer position where the size placeholder command begins; endPage overwrites the bytes from
     * here.
     */
    protected int pageStart;
    /**
     * In drawBitmap bit 0x200 selects centring and bit 0x400 right alignment; with neither set the
     * image is treated as left aligned.
     */
    protected int alignment;
    protected DzBitmap.Direction direction;
    protected int horOffset;
    protected int verOffset;
    /**
     * Gray levels below this value count as dark dots.
     */
    protected int threshold;
    /**
     * Inverts the dark test for every dot.
     */
    protected boolean antiColor;

    /**
     * Largest dot count of any single row.
     */
    protected int maxSfDots;
    /**
     * Largest moving average of dots per row, taken over a window of dotHistory.length rows.
     */
    protected int maxLeDots;
    /**
     * Smallest non-zero row dot count among rows that did not raise maxSfDots.
     */
    protected int minSfDots;
    protected int totalDots; // dots
    /**
     * Ring of the most recent per-row dot counts, sized in applyParams to about 3 mm of rows.
     * dotSum is its running total and dotIndex the next slot to overwrite.
     */
    protected int[] dotHistory;
    protected int dotSum;
    protected int dotIndex;
    /**
     * Margins in dots; they are never negative after applyParams.
     */
    protected int leftMarginPx;
    protected int rightMarginPx;
    protected int topMarginPx;
    protected int bottomMarginPx;

    protected int sumLines; // 经过emitBlankLines输出的空白行数
    protected int countRaw; // 原始格式Line行数
    protected int count41; // RLE行数
    protected int count44; // RLE5行数
    protected int count45; // RLE5差异行数
    protected int count60; // RLE6行数
    protected int count61; // RLE6差异行数
    protected int repeatTotal; // feedBlankLines输出的重复行数
    /**
     * Estimated bytes saved against the raw command by each encoding, added for every row flushed
     * in that encoding.
     */
    protected int saved41;
    protected int saved44;
    protected int saved45;
    protected int saved60;
    protected int saved61;

    /**
     * True when PrinterCommand reports run-length support. It also lets emitBlankLines use the
     * short ESC J form for runs of up to 255 rows.
     */
    public final boolean supportsRle;
    /**
     * Selects the encoding path in flushLine; it starts off unless both supportsRle and
     * SUPPORT_SUPER_BITMAP hold.
     */
    public boolean useRle;

    /**
     * Reads model, feature flags, dpi and width once from the device info and printer parameters.
     * buffer and dotHistory stay null until applyParams, so applyParams must run before any method
     * that sends commands or tracks rows.
     */
    public BitmapPackage(BluetoothUtils.DeviceInfo printerInfo, ExtendedPrinter.PrinterParam printerSpec) {
        supportsRle = PrinterCommand.isRleSupported();
        useRle = SUPPORT_SUPER_BITMAP && supportsRle;
        this.lineBytes = 48;
        this.alignment = 0;
        this.direction = DzBitmap.Direction.Normal;
        this.horOffset = 0;
        this.verOffset = 0;
        this.threshold = 192;
        this.maxSfDots = 0;
        this.maxLeDots = 0;
        this.minSfDots = 0;
        this.totalDots = 0;
        this.leftMarginPx = 0;
        this.rightMarginPx = 0;
        this.topMarginPx = 0;
        this.bottomMarginPx = 0;
        this.sumLines = 0;
        this.countRaw = 0;
        this.count41 = 0;
        this.count44 = 0;
        this.count45 = 0;
        this.count60 = 0;
        this.count61 = 0;
        this.repeatTotal = 0;
        this.saved41 = 0;
        this.saved44 = 0;
        this.saved45 = 0;
        this.saved60 = 0;
        this.saved61 = 0;
        this.printerInfo = printerInfo;
        this.printerSpec = printerSpec;
        this.model = printerInfo.model;
        this.features = printerSpec.softwareFlags;
        this.dpi = printerSpec.printerDpi;
        this.printWidth = printerSpec.printerWidth;
        this.lineAction = LineAction.None;
    }

    /**
     * bits is the number of five-bit codes returned by encodeLine5 or encodeDiff5, and the payload
     * takes the ceiling of bits*5/8 bytes, so 13 codes use 65 bits and 9 bytes. The frame is the
     * prefix, the command byte, the code count from writeCount and then the payload; the 8 extra
     * bytes hold everything before the payload.
     */
    protected void sendPacked5(byte command, byte[] bytes, int bits) {
        if (bits <= 0) return;
        int length = (bits * 5 + 7) / 8;
        byte[] buffer = new byte[length + 8];
        buffer[0] = PrinterCommand.PREFIX;
        buffer[1] = command;
        int index = PrinterCommand.writeCount(buffer, 2, bits);
        DzArrays.copy(buffer, index, bytes, 0, length);
        index += length;
        send(PrinterCommand.wrapLength(buffer, index));
    }

    /**
     * Same frame as sendPacked5, but with six-bit codes, so 13 codes take (78+7)/8 = 10 bytes.
     */
    protected void sendPacked6(byte command, byte[] bytes, int bits) {
        if (bits <= 0) return;
        int length = (bits * 6 + 7) / 8;
        byte[] buffer = new byte[length + 8];
        buffer[0] = PrinterCommand.PREFIX;
        buffer[1] = command;
        int index = PrinterCommand.writeCount(buffer, 2, bits);
        DzArrays.copy(buffer, index, bytes, 0, length);
        index += length;
        send(PrinterCommand.wrapLength(buffer, index));
    }

    /**
     * Byte form of the same frame for encodeRepeatBytes output, where the count is already a byte
     * count.
     */
    protected void sendPacked8(byte command, byte[] bytes, int length) {
        if (length <= 0) return;
        byte[] buffer = new byte[length + 8];
        buffer[0] = PrinterCommand.PREFIX;
        buffer[1] = command;
        int index = PrinterCommand.writeCount(buffer, 2, length);
        DzArrays.copy(buffer, index, bytes, 0, length);
        index += length;
        send(PrinterCommand.wrapLength(buffer, index));
    }

    /**
     * Queues command 0x2e, whose two-byte argument is a count minus one, splitting large counts
     * into chunks of maxValue+1. flushLine calls it with the number of further copies of the row
     * it has just sent. For the default model and 20000 lines, one command carries 16383 (16384
     * lines) and a second carries 3615 for the remaining 3616. Nothing is sent for model 303,
     * though repeatTotal still grows.
     */
    protected void feedBlankLines(int lines) {
        if (lines <= 0) return;
        int maxValue;
        byte[] buffer = new byte[4];
        buffer[0] = PrinterCommand.PREFIX;
        buffer[1] = 0x2e;
        buffer[2] = buffer[3] = 0;

        repeatTotal += lines;

        switch (model) {
            case 303:
                return;
            case 16:
                maxValue = 191;
                break;
            default:
                maxValue = 16383;
                break;
        }

        // Each full chunk writes maxValue, which stands for maxValue+1 lines; that is why
        // maxValue+1 is subtracted.
        for (; lines > maxValue; lines -= maxValue + 1) {
            PrinterCommand.writeShort(buffer, 2, (short) maxValue);
            send(PrinterCommand.wrap(buffer));
        }

        if (lines > 0) {
            // A remainder of n lines is written as n-1, matching the chunk encoding.
            int index = PrinterCommand.writeShort(buffer, 2, (short) (lines - 1));
            send(PrinterCommand.wrapLength(buffer, index));
        }
    }

    /**
     * Resets per-page state and queues the page opening for the options in params; a null Bundle
     * is treated as empty, so every option takes its default. It must come before drawBitmap and
     * endPage because it creates buffer and dotHistory and sets lineAction to Line; without that,
     * queueLine, advanceLine and endPage return false. The top margin is not sent here. It becomes
     * the first pendingLines and goes out as blank rows when the first dark row arrives or the
     * page ends.
     */
    protected void applyParams(Bundle params) {
        if (params == null) {
            params = new Bundle();
        }

        LOG.info("Start BitmapPackage");
        if (LOG.isDebugEnabled()) {
            LOG.debug(params.toString());
            LOG.debug("PrinterDPI   : " + dpi);
            LOG.debug("PrinterWidth : " + printWidth);
        }
        buffer = new DataPackage.DataAddress();
        int pageKey = SUPPORT_PAGE_KEY ? params.getInt("PAGE_KEY", 0) : 0;
        int noGap = params.getBoolean("PRINT_SEPARATE_LINE") ? 1 : 0;
        switch (model) {
            case 16:
                break;
            case 303:
                sendBytes(new byte[]{});
                break;
            default:
                byte[] cmd = new byte[8];
                // The key is masked to 16 bits and written high byte first into the first two
                // bytes of the 8-byte command; PRINT_SEPARATE_LINE sets byte 6.
                int key = pageKey & 0xFFFF;
                cmd[0] = (byte) (key >> 8);
                cmd[1] = (byte) (key & 0xFF);
                cmd[6] = (byte) noGap;
                send(new PrinterCommand((byte) 32, cmd));
                // Recorded after command 32 is added, so it marks where the following size command
                // starts; endPage rewrites those bytes with 0x4000 plus the measured dot maxima.
                this.pageStart = buffer.getCurrent().getEnd();
                byte[] size = new byte[4];
                // Placeholder values equal to 0x4000 with zero dots, replaced in endPage.
                PrinterCommand.writeShort(size, 0, (short) 0x4000);
                PrinterCommand.writeShort(size, 2, (short) 0x4000);
                send(new PrinterCommand((byte) 37, size));
        }

        antiColor = params.getBoolean("ANTI_COLOR", false);
        mirror = params.getBoolean("HOR_FLIP", false);

        // Each margin prefers its 0.01 mm key and falls back to its pixel key. A 0.01 mm value
        // converts as value/100 mm times dpi/25.4 dots per mm, so 500 at 203 dpi gives
        // round(39.96) = 40 dots. A missing key yields -1, which is clamped to 0.
        int value = params.getInt("LEFT_MARGIN_01MM", -1);
        if (value < 0) {
            value = params.getInt("LEFT_MARGIN_PX", -1);
        } else {
            value = Math.round(value / 100f * (dpi / 25.4f));
        }
        leftMarginPx = Math.max(0, value);
        value = params.getInt("RIGHT_MARGIN_01MM", -1);
        if (value < 0) {
            value = params.getInt("RIGHT_MARGIN_PX", -1);
        } else {
            value = Math.round(value / 100f * (dpi / 25.4f));
        }
        rightMarginPx = Math.max(0, value);
        value = params.getInt("TOP_MARGIN_01MM", -1);
        if (value < 0) {
            value = params.getInt("TOP_MARGIN_PX", -1);
        } else {
            value = Math.round(value / 100f * (dpi / 25.4f));
        }
        topMarginPx = Math.max(0, value);
        value = params.getInt("BOTTOM_MARGIN_01MM", -1);
        if (value < 0) {
            value = params.getInt("BOTTOM_MARGIN_PX", -1);
        } else {
            value = Math.round(value / 100f * (dpi / 25.4f));
        }
        bottomMarginPx = Math.max(0, value);

        value = params.getInt("PRINT_DENSITY", -1);
        // The level is accepted only when it is below the printer's darknessCount. Model 303
        // receives the level plus one, so 0 is sent as 1.
        if (value >= 0 && value < 0xFF && printerSpec.darknessCount > value) {
            if (printerInfo.model != 303) {
                sendCommand2((byte) 0x43, (byte) value);
            } else {
                sendCommand2((byte) 0x43, (byte) (value + 1));
            }
        }
        value = params.getInt("PRINT_SPEED", -1);
        // Same range rule as density, checked against speedCount, with the same plus-one shift for
        // model 303.
        if (value >= 0 && value < 0xFF && printerSpec.speedCount > value) {
            if (printerInfo.model != 303) {
                sendCommand2((byte) 0x44, (byte) value);
            } else {
                sendCommand2((byte) 0x44, (byte) (value + 1));
            }
        }

        // GAP_TYPE is sent to every model except 303. A gap length follows only for a non-zero
        // type and only on models other than 16 and 303.
        int gapType = params.getInt("GAP_TYPE", -1);
        if (gapType >= 0 && gapType < 0xFF) {
            if (printerInfo.model != 303) {
                sendCommand2((byte) 0x42, (byte) gapType);
            }
            if (gapType != 0 && printerInfo.model != 16 && printerInfo.model != 303) {
                value = params.getInt("GAP_LENGTH_01MM", -1);
                // A pixel gap length converts to 0.01 mm as value*2540/dpi, so 40 px at 203 dpi
                // gives 500.
                if (value < 0) {
                    value = params.getInt("GAP_LENGTH_PX", -1);
                    if (value >= 0) {
                        value = value * 2540 / dpi;
                    }
                }
                if (value >= 0) {
                    // Lengths above 0x3FFF use a three-byte form: the first byte carries 0xC0 over
                    // the top bits of the value, which is capped at 0x3FFFFF. Shorter lengths go
                    // as a big-endian short.
                    if (value > 0x3FFF) {
                        int dots = Math.min(value, 0x3FFFFF);
                        byte[] buffer = {(byte) (0xC0 | (dots >>> 16)), (byte) (dots >>> 8), (byte) dots};
                        send(new PrinterCommand((byte) 0x45, buffer));
                    } else {
                        sendCommandShort((byte) 0x45, (short) value, true);
                    }
                }
            }
        }

        if (printerInfo.model != 16 && printerInfo.model != 303) {
            value = params.getInt("MOTOR_MODE", -1);
            if (value >= 0 && value < 0xFF) sendCommand2((byte) 0x47, (byte) value);
        }

        // Defaults to the printer's own alignment bits, which are features masked with 0x600.
        alignment = params.getInt("PRINT_ALIGNMENT", features & 0x600);

        value = params.getInt("PRINT_DIRECTION", -1);
        if (value >= 0) {
            direction = DzBitmap.Direction.fromValue(value);
        } else {
            direction = DzBitmap.Direction.Normal;
        }
        // Feature bit 0x4000 adds a half turn to the requested direction.
        if ((features & 0x4000) != 0) {
            direction = direction.combine(DzBitmap.Direction.Rotate180);
        }
        LOG.debug("Direction    : " + direction.toString());

        // Integer.MIN_VALUE marks a missing key here, because negative offsets are valid; the
        // pixel keys default to 0.
        value = params.getInt("HORIZONTAL_OFFSET_01MM", Integer.MIN_VALUE);
        if (value == Integer.MIN_VALUE) {
            value = params.getInt("HORIZONTAL_OFFSET_PX", 0);
        } else {
            value = Math.round(value / 100f * (dpi / 25.4f));
        }
        horOffset = value;
        LOG.debug("HorOffset    : " + horOffset);
        value = params.getInt("VERTICAL_OFFSET_01MM", Integer.MIN_VALUE);
        if (value == Integer.MIN_VALUE) {
            value = params.getInt("VERTICAL_OFFSET_PX", 0);
        } else {
            value = Math.round(value / 100f * (dpi / 25.4f));
        }
        verOffset = value;
        LOG.debug("VerOffset    : " + verOffset);

        value = params.getInt("IMAGE_THRESHOLD", -1);
        // Only values strictly between 0 and 255 are taken; anything else restores the default
        // 0xC0.
        if (value > 0 && value < 255) {
            threshold = value;
        } else {
            threshold = 0xC0;
        }
        LOG.debug("Threshold    : " + threshold);

        // A positive vertical offset is folded into the top margin. Later code then sees only zero
        // or a negative offset, which drawBitmap applies by skipping source rows.
        if (verOffset > 0) {
            topMarginPx += verOffset;
            verOffset = 0;
        }

        lineAction = LineAction.Line;
        // The top margin starts out as pending blank rows in Line state.
        pendingLines = topMarginPx;

        prevLine = null;
        pendingLine = null;
        prevLength = 0;
        pendingLength = 0;
        // The window holds the number of rows in 3 mm, rounded: 203 dpi gives 23.98 + 0.5,
        // truncated to 24.
        dotHistory = new int[(int) (dpi * 3 / 25.4 + 0.5)];
        dotSum = dotIndex = 0;
        maxSfDots = 0;
        maxLeDots = 0;
        minSfDots = 0;
        totalDots = 0;

        sumLines = 0;
        countRaw = 0;
        count41 = 0;
        count44 = 0;
        count45 = 0;
        count60 = 0;
        count61 = 0;
        repeatTotal = 0;
        saved41 = 0;
        saved44 = 0;
        saved45 = 0;
        saved60 = 0;
        saved61 = 0;
    }

    /**
     * Appends one run of repeat dots of a single colour as five-bit codes, each a four-bit index
     * into runLengths5 plus 0x10 for black; outputBit counts codes. The run is split greedily. The
     * largest length that fits is taken, the index steps down one at a time while more than 12
     * dots remain, and a rest of 12 or less jumps straight to its exact index. For 200 dots this
     * emits 128, 64 and 8. It returns false once the codes would pass lineBytes*8 bits.
     */
    protected boolean encodeRuns5(byte[] output, IntValue outputBit, boolean black, int repeat) {
        if (repeat <= 0) return true;
        // Byte that holds the first bit of the next code. It only advances when a code completes
        // or crosses a byte, which keeps it in step with outputBit.
        int index = outputBit.value * 5 / 8;
        int i = runLengths5.length - 1;
        while (repeat > 0) {
            int length = runLengths5[i];
            if (repeat >= length) {
                repeat -= length;
                int value = i | (black ? 0x10 : 0);
                if (++outputBit.value * 5 > lineBytes * 8) return false;
                // Codes are packed MSB first, eight codes to five bytes. After the increment,
                // outputBit masked to 0..7 tells which of the eight slots this code takes: case 1
                // is the first, at the top of a fresh byte, and case 0 is the eighth, in the low
                // five bits of the fifth byte. Bits are ORed in, so output must start zeroed.
                switch (outputBit.value & 7) {
                    case 0:
                        output[index++] |= value;
                        break;

                    case 1:
                        output[index] |= value << 3;
                        break;

                    case 2:
                        output[index++] |= value >>> 2;
                        output[index] |= (value & 0x03) << 6;
                        break;

                    case 3:
                        output[index] |= value << 1;
                        break;

                    case 4:
                        output[index++] |= value >>> 4;
                        output[index] |= (value & 0x0F) << 4;
                        break;

                    case 5:
                        output[index++] |= value >>> 1;
                        output[index] |= (value & 0x01) << 7;
                        break;

                    case 6:
                        output[index] |= value << 2;
                        break;

                    case 7:
                        output[index++] |= value >>> 3;
                        output[index] |= (value & 0x07) << 5;
                        break;
                }
            } else if (repeat > 12) {
                i--;
            } else {
                i = repeat - 1;
            }
        }
        return true;
    }

    /**
     * Six-bit counterpart of encodeRuns5: a five-bit index into runLengths6 plus 0x20 for black,
     * with four codes packed MSB first into three bytes. Exact lengths go up to 20, so stepping
     * down stops there; 50 dots become 48 and then 2.
     */
    protected boolean encodeRuns6(byte[] output, IntValue outputBit, boolean black, int repeat) {
        if (repeat <= 0) return true;
        int index = outputBit.value * 6 / 8;
        int i = runLengths6.length - 1;
        while (repeat > 0) {
            int length = runLengths6[i];
            if (repeat >= length) {
                repeat -= length;
                int value = i | (black ? 0x20 : 0);
                if (++outputBit.value * 6 > lineBytes * 8) return false;
                // After the increment, outputBit masked to 0..3 selects the slot. Case 1 is the
                // top six bits of a fresh byte, cases 2 and 3 straddle a byte boundary, and case 0
                // fills the low six bits of the third byte.
                switch (outputBit.value & 3) {
                    case 0:
                        output[index++] |= value;
                        break;

                    case 1:
                        output[index] |= value << 2;
                        break;

                    case 2:
                        output[index++] |= value >>> 4;
                        output[index] |= (value & 0x0F) << 4;
                        break;

                    case 3:
                        output[index++] |= value >>> 2;
                        output[index] |= (value & 0x03) << 6;
                        break;
                }
            } else if (repeat > 20) {
                i--;
            } else {
                i = repeat - 1;
            }
        }
        return true;
    }

    /**
     * Appends repeat copies of data as byte runs; here outputBit counts bytes, not bits. A prefix
     * byte 0xC0|n, with n up to 63 so that 0xFF means 63, says the next byte repeats n times. A
     * single data byte above 0xC0 gets a 0xC1 prefix so it is not read as a prefix itself. For 130
     * copies of 0x00 the output is FF 00 FF 00 C4 00, six bytes. It returns false when the output
     * would pass lineBytes bytes.
     */
    protected boolean encodeRepeat(byte[] output, IntValue outputBit, byte data, int repeat) {
        for (; repeat >= 63; repeat -= 63) {
            if (outputBit.value + 2 > lineBytes) return false;
            output[outputBit.value++] = (byte) 0xFF;
            output[outputBit.value++] = data;
        }
        switch (repeat) {
            case 1:
                if (IntValue.unsignedByte(data) > 0xC0) {
                    if (outputBit.value + 2 > lineBytes) return false;
                    output[outputBit.value++] = (byte) 0xC1;
                    output[outputBit.value++] = data;
                } else {
                    if (outputBit.value + 1 > lineBytes) return false;
                    output[outputBit.value++] = data;
                }
                break;

            // Two plain copies cost the same two bytes as a prefix pair, so the prefix is used
            // only when the byte itself needs escaping.
            case 2:
                if (outputBit.value + 2 > lineBytes) return false;
                if (IntValue.unsignedByte(data) > 0xC0) {
                    output[outputBit.value++] = (byte) 0xC2;
                    output[outputBit.value++] = data;
                } else {
                    output[outputBit.value++] = data;
                    output[outputBit.value++] = data;
                }
                break;

            default:
                if (repeat > 0) {
                    if (outputBit.value + 2 > lineBytes) return false;
                    output[outputBit.value++] = (byte) (0xC0 | repeat);
                    output[outputBit.value++] = data;
                }
                break;
        }
        return true;
    }

    /**
     * Encodes which dots changed between prevLine and data, with a changed dot treated as black,
     * using the same five-bit runs as encodeLine5. The shared prefix is compared dot by dot, and
     * past the shorter line the longer line's own dots count as changes. A trailing unchanged run
     * is never emitted. Two identical lines therefore give 0, which flushLine treats as no usable
     * encoding, just as it treats an overflow. The result is a code count.
     */
    protected int encodeDiff5(byte[] prevLine, int prevLength, byte[] data, int length, byte[] output) {
        int prevData, currData;
        IntValue outputBit = new IntValue();
        boolean black = false;
        int repeat = 0;
        int mask = 0x80;
        int bytes = Math.min(prevLength, length);
        int index = 0;
        if (bytes > 0) {
            for (; ; ) {
                prevData = data[index] & mask;
                currData = prevLine[index] & mask;
                if (prevData != currData) {
                    if (!black) {
                        if (!encodeRuns5(output, outputBit, black, repeat)) return 0;
                        black = true;
                        repeat = 1;
                    } else {
                        repeat++;
                    }
                } else if (black) {
                    if (!encodeRuns5(output, outputBit, black, repeat)) return 0;
                    black = false;
                    repeat = 1;
                } else {
                    repeat++;
                }
                if ((mask >>>= 1) == 0) {
                    if (++index >= bytes) break;
                    mask = 0x80;
                }
            }
        }

        // Here index already equals the shorter length, or 0 when either line is empty, so the
        // tail scan continues where the shared scan stopped.
        if (prevLength != length) {
            // The remaining bytes of the longer line are compared against blank
            byte[] rest;
            if (prevLength < length) {
                rest = data;
            } else {
                length = prevLength;
                rest = prevLine;
            }

            mask = 0x80;
            for (; ; ) {
                if ((rest[index] & mask) != 0) {
                    if (!black) {
                        if (!encodeRuns5(output, outputBit, black, repeat)) return 0;
                        black = true;
                        repeat = 1;
                    } else {
                        repeat++;
                    }
                } else if (black) {
                    if (!encodeRuns5(output, outputBit, black, repeat)) return 0;
                    black = false;
                    repeat = 1;
                } else {
                    repeat++;
                }
                if ((mask >>>= 1) == 0) {
                    if (++index >= length) break;
                    mask = 0x80;
                }
            }
        }

        if (black && !encodeRuns5(output, outputBit, black, repeat)) return 0;
        return outputBit.value;
    }

    /**
     * Run-length encodes one line as alternating white and black runs, scanning bits MSB first
     * across length bytes. The first run may be a white run of zero, which encodeRuns5 skips. A
     * white run at the end is dropped, because only a black run is flushed after the loop. The
     * single byte 0x0F gives white 4 and black 4, two codes. It returns the code count, or 0 for
     * empty input or overflow.
     */
    protected int encodeLine5(byte[] data, int length, byte[] output) {
        if (length <= 0) return 0;
        IntValue outputBit = new IntValue();
        boolean black = false;
        int repeat = 0;
        int mask = 0x80;
        int index = 0;
        for (; ; ) {
            if ((data[index] & mask) != 0) {
                if (!black) {
                    if (!encodeRuns5(output, outputBit, black, repeat)) return 0;
                    black = true;
                    repeat = 1;
                } else {
                    repeat++;
                }
            } else if (black) {
                if (!encodeRuns5(output, outputBit, black, repeat)) return 0;
                black = false;
                repeat = 1;
            } else {
                repeat++;
            }
            if ((mask >>>= 1) == 0) {
                if (++index >= length) break;
                mask = 0x80;
            }
        }
        if (black && !encodeRuns5(output, outputBit, black, repeat)) return 0;
        return outputBit.value;
    }

    /**
     * Same algorithm as encodeDiff5 with encodeRuns6 codes. It returns the same 0 for identical
     * lines or overflow.
     */
    protected int encodeDiff6(byte[] prevLine, int prevLength, byte[] data, int length, byte[] output) {
        IntValue outputBit = new IntValue();
        boolean black = false;
        int repeat = 0;
        int mask = 0x80;
        int bytes = Math.min(prevLength, length);
        int index = 0;
        if (bytes > 0) {
            for (; ; ) {
                byte v1 = data[index];
                byte v = prevLine[index];
                if ((v1 & mask) != (v & mask)) {
                    if (!black) {
                        if (!encodeRuns6(output, outputBit, black, repeat)) return 0;
                        black = true;
                        repeat = 1;
                    } else {
                        repeat++;
                    }
                } else if (black) {
                    if (!encodeRuns6(output, outputBit, black, repeat)) return 0;
                    black = false;
                    repeat = 1;
                } else {
                    repeat++;
                }
                if ((mask >>>= 1) == 0) {
                    if (++index >= bytes) break;
                    mask = 0x80;
                }
            }
        }

        if (prevLength != length) {
            // The remaining bytes of the longer line are compared against blank
            byte[] rest;
            if (prevLength < length) {
                rest = data;
            } else {
                length = prevLength;
                rest = prevLine;
            }

            mask = 0x80;
            for (; ; ) {
                if ((rest[index] & mask) != 0) {
                    if (!black) {
                        if (!encodeRuns6(output, outputBit, black, repeat)) return 0;
                        black = true;
                        repeat = 1;
                    } else {
                        repeat++;
                    }
                } else if (black) {
                    if (!encodeRuns6(output, outputBit, black, repeat)) return 0;
                    black = false;
                    repeat = 1;
                } else {
                    repeat++;
                }
                if ((mask >>>= 1) == 0) {
                    if (++index >= length) break;
                    mask = 0x80;
                }
            }
        }

        if (black && !encodeRuns6(output, outputBit, black, repeat)) return 0;
        return outputBit.value;
    }

    /**
     * Six-bit version of encodeLine5, using encodeRuns6.
     */
    protected int encodeLine6(byte[] data, int length, byte[] output) {
        if (length <= 0) return 0;
        IntValue outputBit = new IntValue();
        boolean black = false;
        int repeat = 0;
        int mask = 0x80;
        int index = 0;
        for (; ; ) {
            if ((data[index] & mask) != 0) {
                if (!black) {
                    if (!encodeRuns6(output, outputBit, black, repeat)) return 0;
                    black = true;
                    repeat = 1;
                } else {
                    repeat++;
                }
            } else if (black) {
                if (!encodeRuns6(output, outputBit, black, repeat)) return 0;
                black = false;
                repeat = 1;
            } else {
                repeat++;
            }
            if ((mask >>>= 1) == 0) {
                if (++index >= length) break;
                mask = 0x80;
            }
        }
        if (black && !encodeRuns6(output, outputBit, black, repeat)) return 0;
        return outputBit.value;
    }

    /**
     * Splits the first length bytes into runs of equal bytes and appends each run with
     * encodeRepeat. It returns the output size in bytes, or 0 for empty input or when the result
     * would pass lineBytes; the bytes 00 00 00 FF give C3 00 C1 FF.
     */
    protected int encodeRepeatBytes(byte[] data, int length, byte[] output) {
        if (length <= 0) return 0;
        IntValue outputBit = new IntValue();
        int prev = data[0];
        int repeat = 1;
        for (int index = 1; index < length; index++) {
            if (data[index] == prev) {
                repeat++;
            } else {
                if (!encodeRepeat(output, outputBit, (byte) prev, repeat)) return 0;
                prev = data[index];
                repeat = 1;
            }
        }
        if (!encodeRepeat(output, outputBit, (byte) prev, repeat)) return 0;
        return outputBit.value;
    }

    /**
     * Closes the page. In Line state the pending blank rows and the bottom margin go out together;
     * in Print state the pending row is flushed before the bottom margin. lineAction then returns
     * to None, and the method returns false if no page was open. For models other than 16 and 303
     * it rewrites the size placeholder at pageStart with 0x4000 plus maxSfDots and maxLeDots, then
     * adds command 0x28.
     */
    protected boolean endPage() {
        switch (lineAction) {
            case Line:
                emitBlankLines(pendingLines + bottomMarginPx);
                break;

            case Print:
                flushLine();
                emitBlankLines(bottomMarginPx);
                break;

            default:
                return false;
        }

        lineAction = LineAction.None;

        switch (model) {
            case 16: {
                byte[] cmd = new byte[0];
                sendBytes(cmd);
                break;
            }

            case 303:
                sendBytes(new byte[]{});
                break;

            default: {
                // Patch the page size header written in applyParams with the measured dot counts
                byte[] cmd = new byte[4];
                PrinterCommand.writeShort(cmd, 0, (short) (0x4000 + maxSfDots));
                PrinterCommand.writeShort(cmd, 2, (short) (0x4000 + maxLeDots));
                // Built the same way as the placeholder, from a 4-byte payload, so the new bytes
                // replace it in place.
                byte[] wrapper = new PrinterCommand((byte) 0x25, cmd).toBytes();
                DzArrays.overwrite(buffer.getCurrent().getData(), pageStart, wrapper);
                sendCommand((byte) 0x28);
            }
        }

        // Rows actually represented: blank rows from emitBlankLines plus printed rows of every
        // encoding. The logged percentage compares the buffer size with those rows sent
        // uncompressed.
        int totalLines = sumLines + getPrintCount();
        if (LOG.isDebugEnabled()) {
            if (antiColor) LOG.debug("Anti  Color  : YES");
            LOG.debug("Line  Bytes  : " + lineBytes);
            LOG.debug("Image Lines  : " + totalLines);
            LOG.debug("Buffer Count : " + buffer.getCount());
            LOG.debug(" MaxSfDots   : " + maxSfDots);
            LOG.debug(" MaxLEDots   : " + maxLeDots);
            LOG.debug(" MinSfDots   : " + minSfDots);
            LOG.debug(" TotalDots   : " + totalDots);
            LOG.debug(" =============");
            LOG.debug(" SumLines    : " + sumLines);
            LOG.debug(" SumPrints   : " + countRaw);
            if (supportsRle) {
                LOG.debug("" + count41);
                LOG.debug("" + count44);
                LOG.debug("" + count45);
                LOG.debug("" + count60);
                LOG.debug("" + count61);
                LOG.debug(" SumRepeats  : " + repeatTotal);

                LOG.debug(" =============");
                LOG.debug("" + saved41);
                LOG.debug("" + saved44);
                LOG.debug("" + saved45);
                LOG.debug("" + saved60);
                LOG.debug("" + saved61);
            }
        }
        LOG.info(" Total Bytes : " + buffer.getTotalBytes());
        LOG.info(" Image Bytes : " + lineBytes * totalLines);
        LOG.info(String.format("    Percent  : %.2f%%", buffer.getTotalBytes() * 100.0 / (lineBytes * totalLines)));
        LOG.info("End   BitmapPackage");
        return true;
    }

    /**
     * Returns null rather than an empty buffer, so callers can tell that nothing was produced.
     */
    public DataPackage.DataAddress getBuffer() {
        return (buffer != null && !buffer.isEmpty()) ? buffer : null;
    }

    /**
     * Rows sent through a line command, with every repeat counted.
     */
    protected int getPrintCount() {
        return countRaw + count41 + count44 + count45 + count60 + count61;
    }

    /**
     * Adds lines blank rows. In Print state the pending row is flushed first and the state drops
     * back to Line, with the count restarting at lines; in None it returns false.
     */
    protected boolean advanceLine(int lines) {
        switch (lineAction) {
            case Line:
                pendingLines += lines;
                break;

            case Print:
                flushLine();
                pendingLine = null;
                pendingLength = 0;
                pendingLines = lines;
                lineAction = LineAction.Line;
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Queues one row per image row after mirroring and rotating. For the row copy it works out
     * dstOffset, the first dot on the printed line; srcOffset, the first image column used; and
     * printDots, how many columns are copied. It then sends the row width in bytes and the total
     * row count, and thresholds each row into lineData for writeLine. It returns false for a null
     * bitmap or a failed flip or rotation.
     */
    protected boolean drawBitmap(Bitmap aBitmap) {
        if (aBitmap == null) return false;

        Bitmap rawBitmap = aBitmap;

        if (mirror) {
            aBitmap = DzBitmap.flip(aBitmap, 0);
            if (aBitmap == null) return false;
        }

        Bitmap orientBitmap = DzBitmap.rotate(aBitmap, direction, Bitmap.Config.ARGB_8888);
        if (orientBitmap == null) return false;

        int imageWidth = orientBitmap.getWidth();
        int imageHeight = orientBitmap.getHeight();
        int lineWidth = imageWidth + leftMarginPx + rightMarginPx;
        int usedWidth = printWidth;
        // A positive overflow means image plus margins is wider than the printer, so the image is
        // cropped; otherwise it fits, and only offsets and margins decide its place.
        int overflow = lineWidth - usedWidth;
        int dstOffset, srcOffset, printDots;

        // In the wide case, centring cuts half the overflow on the left, bit 0x400 cuts nothing
        // there, and with neither bit the whole overflow is cut from the left. For a 500 dot image
        // on a 384 dot printer with no margins and centring, overflow 116 becomes 58 and left is
        // -58. Then 58 source columns are skipped and 384 dots are copied starting at column 58.
        if (overflow > 0) {
            if ((alignment & 0x200) != 0) {//Center
                overflow /= 2;
            } else if ((alignment & 0x400) != 0) {//Right
                overflow = 0;
            }
            int left = leftMarginPx - overflow + horOffset;
            int skip;
            if (left >= 0) {
                skip = 0;
            } else {
                skip = -left;
                left = 0;
            }
            dstOffset = Math.min(left, usedWidth);
            srcOffset = Math.min(skip, imageWidth);
            printDots = Math.min(usedWidth - dstOffset, imageWidth - srcOffset);
        } else {
            int extent;
            if ((alignment & 0x200) != 0) {//Center
                extent = lineWidth + Math.abs(horOffset) * 2;
            } else if ((alignment & 0x400) == 0) {//Auto & Left
                extent = lineWidth - horOffset;
            } else {//Right
                extent = lineWidth + horOffset;
            }
            int excess = extent - printWidth;
            usedWidth = Math.max(Math.min(extent, printWidth), 0);
            if (horOffset >= 0) {
                int left, right;
                if ((alignment & 0x200) != 0) {//Center
                    overflow /= 2;
                    left = leftMarginPx + horOffset * 2 - (excess > 0 ? excess / 2 : 0);
                    right = rightMarginPx + imageWidth - overflow;
                } else if ((alignment & 0x400) == 0) {//Auto & Left
                    left = leftMarginPx;
                    right = rightMarginPx + imageWidth;
                } else {//Right
                    left = leftMarginPx + horOffset;
                    right = rightMarginPx + imageWidth - overflow;
                }
                dstOffset = Math.min(left, printWidth);
                printDots = Math.max(Math.min(right - horOffset, imageWidth), 0);
                srcOffset = 0;
            } else {
                int left, right, origin;
                if ((alignment & 0x200) != 0) {//Center
                    overflow /= 2;
                    left = leftMarginPx - overflow + horOffset;
                    right = imageWidth + leftMarginPx - overflow + horOffset;
                    origin = leftMarginPx - overflow;
                } else if ((alignment & 0x400) != 0) {//Right
                    origin = leftMarginPx;
                    left = origin + horOffset;
                    right = imageWidth + origin + horOffset;
                } else {//Auto & Left
                    left = leftMarginPx - overflow + horOffset;
                    right = imageWidth + leftMarginPx - overflow + horOffset;
                    origin = leftMarginPx - overflow;
                }
                dstOffset = Math.max(Math.min(left, leftMarginPx), 0);
                printDots = Math.max(Math.min(right, imageWidth), 0);
                srcOffset = Math.min(Math.max(-(origin + horOffset), 0), imageWidth);
            }
        }

        // Rows are sized to the used width rather than the full printer width, so 300 dots give 38
        // bytes.
        lineBytes = (usedWidth + 7) / 8;
        switch (model) {
            case 303: {
                // Model 303 gets no width command. Instead, half the unused paper width is
                // converted to millimetres, raised by 150 and capped at 255. With paperWidth 576,
                // usedWidth 384 and 203 dpi, space is 96 dots, about 12 mm, which gives 162.
                int paperWidth = printerInfo.paperWidth;
                int space = (paperWidth - usedWidth) / 2;
                if (space > 0) {
                    Double leng = space / (printerInfo.dpi / 25.4);
                    int result = leng.intValue() + 150;
                    int result1 = result > 255 ? 255 : result;
                    byte[] h1 = {0x1A, 0x37, IntValue.getLowerByte(result1)};
                    sendBytes(h1);
                }
                break;
            }
            default:
                sendCommandShort((byte) 0x27, (short) lineBytes, true);
        }

        // Total rows for the page are the image rows, less those skipped by a negative offset,
        // plus both margins. Model 16 sends the count big-endian after an extra 0xC0 byte.
        int lines = imageHeight + Math.min(verOffset, 0) + topMarginPx + bottomMarginPx;
        switch (model) {
            case 303:
                break;

            case 16:
                sendCommand4((byte) 0x26, (byte) 0xC0, IntValue.getUpperByte(lines), IntValue.getLowerByte(lines));
                break;

            default:
                sendCommandShort((byte) 0x26, (short) lines, true);
                break;
        }

        // Pixels are fetched in bands whose height shrinks as the image widens, keeping the int
        // buffer at or under about 10.5 million entries for widths below 20480; a 1000 dot wide
        // image is read 4096 rows at a time.
        int lineCount;
        if (imageWidth < 2048) {
            lineCount = 4096;
        } else if (imageWidth < 5120) {
            lineCount = 2048;
        } else if (imageWidth < 10240) {
            lineCount = 1024;
        } else if (imageWidth < 20480) {
            lineCount = 512;
        } else {
            lineCount = 256;
        }

        int[] pixels = new int[Math.min(imageHeight, lineCount) * imageWidth];
        int chunkStart = 0;
        int chunkLines = 0;
        // A negative vertical offset starts the loop after the first -verOffset rows. Bands begin
        // at multiples of lineCount, and the first band is loaded even when the start row falls
        // inside it.
        for (int row = Math.max(-verOffset, 0); row < imageHeight; row++) {
            if (chunkLines <= 0 || row % lineCount == 0) {
                chunkStart = row / lineCount * lineCount;
                chunkLines = (chunkStart + lineCount > imageHeight) ? (imageHeight - chunkStart) : lineCount;
                orientBitmap.getPixels(pixels, 0, imageWidth, 0, chunkStart, imageWidth, chunkLines);
            }

            // Each row needs a fresh array, because queueLine may keep it as pendingLine.
            byte[] lineData = new byte[lineBytes];
            int start = (row - chunkStart) * imageWidth + srcOffset;
            for (int i = 0; i < printDots; i++) {
                // A dot is set when its pixel is darker than threshold, with the test inverted
                // when antiColor is set. Bits go MSB first, starting at dstOffset.
                if ((DzBitmap.getGrayLevel(pixels[start + i]) < threshold) != antiColor) {
                    int index = dstOffset + i;
                    lineData[index >>> 3] |= 0x80 >>> (index & 0x07);
                }
            }
            writeLine(lineData);
        }
        // Only bitmaps created here are recycled; the caller's bitmap is left alone.
        if (orientBitmap != rawBitmap) orientBitmap.recycle();
        if (aBitmap != rawBitmap) aBitmap.recycle();
        return true;
    }

    /**
     * Runs one whole page by calling applyParams, drawBitmap and endPage in that order.
     * applyParams recreates buffer, so take it with getBuffer before the next call.
     */
    public boolean printBitmap(Bitmap aBitmap, Bundle aParams) {
        applyParams(aParams);
        if (!drawBitmap(aBitmap)) return false;
        return endPage();
    }

    protected boolean writeLine(byte[] data) {
        return queueLine(data, 1);
    }

    /**
     * Queues lines copies of a row after trimming trailing zero bytes, so rows that differ only in
     * zero padding compare equal. An all-zero row becomes blank rows through advanceLine. In Line
     * state the waiting blank rows go out first. In Print state a row equal to the pending one
     * only raises its count; any other row causes the pending one to be flushed. The array is then
     * kept by reference as pendingLine.
     */
    protected boolean queueLine(byte[] data, int lines) {
        if (lineAction == LineAction.None) return false;

        // Only the first lineBytes bytes count, even when data is longer.
        int length = Math.min(data.length, lineBytes) - 1;
        for (; length >= 0; length--) {
            if (data[length] != 0) break;
        }
        if (length < 0) return advanceLine(lines);
        length++;

        switch (lineAction) {
            case Line:
                emitBlankLines(pendingLines);
                break;

            case Print:
                if (pendingLength == length && DzArrays.equalsRange(pendingLine, data, 0, length)) {
                    pendingLines += lines;
                    return true;
                }
                flushLine();
                break;

            default:
                return false;
        }
        pendingLine = data;
        pendingLength = length;
        pendingLines = lines;
        lineAction = LineAction.Print;
        return true;
    }

    /**
     * Sends aLines blank rows and records them as zero-dot rows in the statistics. Models 16 and
     * 303 use ESC J in steps of 255. Other models use command 0x22 with a count minus one, in
     * chunks of 16384, or ESC J when run-length support is on and 255 or fewer rows remain. For
     * 20000 rows on the default path, one 0x22 carries 0x3FFF and the remaining 3616 go as 0x22
     * with 3615.
     */
    protected void emitBlankLines(int aLines) {
        if (aLines <= 0) return;
        trackStats(0, aLines);
        sumLines += aLines;

        // ESC J n
        switch (model) {
            case 16:
            case 303: {
                int limit = 0xFF;
                for (; aLines >= limit; aLines -= limit) send(PrinterCommand.command3((byte) 27, (byte) 74, (byte) 0xff));

                if (aLines > 0) {
                    send(PrinterCommand.command3((byte) 27, (byte) 74, (byte) aLines));
                }
                break;
            }

            default: {
                for (; aLines > 0x3FFF; aLines -= 0x4000) sendCommandShort((byte) 0x22, (short) 0x3FFF, true);
                if (aLines > 0) {
                    if (supportsRle && aLines <= 0xFF) {
                        send(PrinterCommand.command3((byte) 27, (byte) 74, (byte) aLines));
                    } else {
                        sendCommandShort((byte) 0x22, (short) (aLines - 1), true);
                    }
                }
            }
        }

        // Blank rows break the chain for the difference encodings, so the next row is compared
        // with nothing.
        prevLine = null;
        prevLength = 0;
    }

    protected void sendCommand(byte aCommand) {
        send(new PrinterCommand(aCommand));
    }

    protected void sendCommand2(byte aCommand, byte param1) {
        send(new PrinterCommand(aCommand, param1));
    }

    protected void sendCommand4(byte aCommand, byte param1, byte param2, byte param3) {
        send(new PrinterCommand(aCommand, param1, param2, param3));
    }

    @Override
    public String toString() {
        return (buffer != null && !buffer.isEmpty()) ? ("Bitmap Buffer Count : " + buffer.getCount() + ", Total Bytes : " + buffer.getTotalBytes()) : "Empty Bitmap Package";
    }

    protected void sendCommandShort(byte aCommand, short param, boolean bigEndian) {
        send(new PrinterCommand(aCommand, param, bigEndian));
    }

    /**
     * Every command ends up in buffer, so this throws if applyParams has not created it yet.
     */
    protected void send(PrinterCommand cmd) {
        buffer.add(cmd);
    }

    protected void sendBytes(byte[] data) {
        sendBytesLength(data, data.length);
    }

    protected void sendBytesLength(byte[] data, int length) {
        buffer.addBytes(data, length);
    }

    /**
     * Sends the pending row and its repeats, then makes it prevLine for the next diff; nothing
     * happens while pendingLines is 0. offset counts the leading zero bytes, length the bytes
     * after them, and the row's dot count feeds trackStats once per repeat. With useRle, every
     * encoding enabled by feature bits 0x80, 0x10 and 0x20 is tried and the smallest estimated
     * command wins. Without it, a raw line command is built for the model.
     */
    protected void flushLine() {
        if (pendingLines <= 0) return;
        int offset = 0;
        int length = 0;
        int bytes = 0;

        if (offset < pendingLength) {
            for (; offset < pendingLength; offset++) {
                if (pendingLine[offset] != 0) break;
            }
        }

        length = pendingLength - offset;
        if (pendingLength > offset) {
            for (int i = offset; i < pendingLength; i++) {
                bytes += BitUtils.countBits(pendingLine[i]);
            }
        }
        trackStats(bytes, pendingLines);

        if (useRle) {
            byte[] data41 = null, data44 = null, data45 = null, data60 = null, data61 = null;
            int bytes41 = 0, bytes44 = 0, bytes45 = 0, bytes60 = 0, bytes61 = 0;

            if ((features & 0x80) != 0) {
                data41 = new byte[lineBytes + 4];
                bytes41 = encodeRepeatBytes(pendingLine, pendingLength, data41);
            }

            if ((features & 0x10) != 0) {
                data44 = new byte[lineBytes + 4];
                bytes44 = encodeLine5(pendingLine, pendingLength, data44);
            }

            // Difference encodings need a previous row, so none is tried on the first row of a
            // page or the first row after blank rows.
            if ((features & 0x10) != 0 && prevLine != null) {
                data45 = new byte[lineBytes + 4];
                bytes45 = encodeDiff5(prevLine, prevLength, pendingLine, pendingLength, data45);
            }

            if ((features & 0x20) != 0) {
                data60 = new byte[lineBytes + 4];
                bytes60 = encodeLine6(pendingLine, pendingLength, data60);
            }

            if ((features & 0x20) != 0 && prevLine != null) {
                data61 = new byte[lineBytes + 4];
                bytes61 = encodeDiff6(prevLine, prevLength, pendingLine, pendingLength, data61);
            }

            // Estimated command sizes; the smallest encoding wins
            int repeat = length + (offset >= 192 ? 4 : 3) + (length >= 192 ? 2 : 1);
            // repeat estimates the raw 0x2b command as the length data bytes plus prefix, command
            // and two counts, each count taking one more byte at 192 or above. Each encoded size
            // is its payload plus 3 or 4 header bytes, and a failed encoder gets lineBytes + 100
            // so it can never win. With length 38 and offset 0, raw is 42, while 13 five-bit codes
            // cost 9 + 3 = 12.
            int size41, size44, size45, size60, size61;
            if (bytes41 <= 0) size41 = lineBytes + 100;
            else size41 = bytes41 + (bytes41 >= 192 ? 4 : 3);
            if (bytes44 <= 0) size44 = lineBytes + 100;
            else size44 = (bytes44 * 5 + 7) / 8 + (bytes44 >= 192 ? 4 : 3);
            if (bytes45 <= 0) size45 = lineBytes + 100;
            else size45 = (bytes45 * 5 + 7) / 8 + (bytes45 >= 192 ? 4 : 3);
            if (bytes60 <= 0) size60 = lineBytes + 100;
            else size60 = (bytes60 * 6 + 7) / 8 + (bytes60 >= 192 ? 4 : 3);
            if (bytes61 <= 0) size61 = lineBytes + 100;
            else size61 = (bytes61 * 6 + 7) / 8 + (bytes61 >= 192 ? 4 : 3);

            // On ties the five-bit diff beats the six-bit diff and five-bit plain beats six-bit
            // plain. An encoding is used only when it is strictly smaller than raw.
            if (size45 < repeat && size45 < size41 && size45 < size44
                    && size45 < size60 && size45 <= size61) {
                count45 += pendingLines;
                saved45 += repeat - size45;
                sendPacked5((byte) 0x2D, data45, bytes45);
            } else if (size61 < repeat && size61 < size41
                    && size61 < size44 && size61 < size60) {
                count61 += pendingLines;
                saved61 += repeat - size61;
                sendPacked6((byte) 0x3D, data61, bytes61);
            } else if (size44 < repeat && size44 < size41 && size44 <= size60) {
                count44 += pendingLines;
                saved44 += repeat - size44;
                sendPacked5((byte) 0x2C, data44, bytes44);
            } else if (size60 < repeat && size60 < size41) {
                count60 += pendingLines;
                saved60 += repeat - size60;
                sendPacked6((byte) 0x3C, data60, bytes60);
            } else if (size41 < repeat) {
                count41 += pendingLines;
                saved41 += repeat - size41;
                sendPacked8((byte) 0x29, data41, bytes41);
            } else {
                countRaw += pendingLines;
                // The raw fallback frames the bytes from offset onward with both counts.
                byte[] buffer = new byte[6 + length];
                buffer[0] = PrinterCommand.PREFIX;
                buffer[1] = 0x2b;
                int index = PrinterCommand.writeCount(buffer, 2, offset);
                index = PrinterCommand.writeCount(buffer, index, length);
                DzArrays.copy(buffer, index, pendingLine, offset, pendingLength);
                index += length;
                send(PrinterCommand.wrapLength(buffer, index));
            }

            // The command above sends the row once; the other pendingLines-1 copies follow as a
            // repeat count.
            feedBlankLines(pendingLines - 1);
        } // if (useRle)
        else {
            countRaw += pendingLines;
            byte[] data;
            int index;

            switch (model) {
                // Model 303 gets a header holding the byte count low byte first, then 1 and 0,
                // followed by the row from its first byte, leading zeros included. Because no
                // repeat command is used for this model, the whole block is sent once per repeat.
                case 303: {
                    int lineBytes = pendingLength;
                    data = new byte[lineBytes + 8];
                    data[0] = 0x1D;
                    data[1] = 0x76;
                    data[2] = 0x30;
                    data[3] = 0;
                    data[4] = IntValue.getLowerByte(lineBytes);
                    data[5] = IntValue.getUpperByte(lineBytes);
                    data[6] = 1;
                    data[7] = 0;
                    DzArrays.copy(data, 8, pendingLine, 0, pendingLength);
                    for (int i = 0; i < pendingLines; i ++) {
                        sendBytes(data);
                    }
                    break;
                }

                case 16: {
                    data = new byte[length + 6];
                    data[0] = PrinterCommand.PREFIX;
                    data[1] = 0x2b;
                    index = PrinterCommand.writeCount(data, 2, offset);
                    index = PrinterCommand.writeCount(data, index, length);
                    DzArrays.copy(data, index, pendingLine, offset, pendingLength);
                    index += length;
                    send(PrinterCommand.wrapLength(data, index));

                    feedBlankLines(pendingLines - 1);
                    break;
                }

                // Command 0x21 carries the repeat count minus one and the leading-zero offset, so
                // it covers up to 16384 repeats; anything beyond that goes through feedBlankLines.
                default: {
                    data = new byte[4];
                    if (pendingLines > 0x3FFF) {
                        index = PrinterCommand.writeShort(data, 0, (short) 0x3FFF);
                        index = PrinterCommand.writeShort(data, index, (short) offset);
                        send(new PrinterCommand((byte) 0x21, data, 0, index, pendingLine, offset, pendingLength));
                        feedBlankLines(pendingLines - 0x4000);
                    } else if (pendingLines > 0) {
                        index = PrinterCommand.writeShort(data, 0, (short) (pendingLines - 1));
                        index = PrinterCommand.writeShort(data, index, (short) offset);
                        send(new PrinterCommand((byte) 0x21, data, 0, index, pendingLine, offset, pendingLength));
                    }
                }
            }
        }

        // The row becomes the reference whichever encoding sent it, so the next row can be
        // compared with it.
        prevLine = pendingLine;
        prevLength = pendingLength;
    }

    /**
     * Records repeat rows of bytes dots each; bytes is a dot count. It updates the per-row
     * maximum, the minimum non-zero count and the total. A ring of the last dotHistory.length row
     * counts keeps a moving average, and that average's peak is maxLeDots. With a window of 24,
     * six rows of 240 dots after blank rows bring dotSum to 1440 and the average to 60. A repeat
     * at least as long as the window fills the whole window with the value at once.
     */
    protected void trackStats(int bytes, int repeat) { // bytes: Dot sum
        if (maxSfDots < bytes) {
            maxSfDots = bytes;
        } else if (bytes > 0 && (minSfDots == 0 || minSfDots > bytes)) {
            minSfDots = bytes;
        }
        totalDots += bytes * repeat;

        if (repeat >= dotHistory.length) {
            for (int i = 0; i < dotHistory.length; i++) {
                dotHistory[i] = bytes;
            }
            dotSum = dotHistory.length * bytes;
            if (maxLeDots < bytes) maxLeDots = bytes;
        } else {
            dotSum += bytes * repeat;
            for (int i = 0; i < repeat; i++) {
                dotSum -= dotHistory[dotIndex];
                dotHistory[dotIndex] = bytes;
                dotIndex++;
                if (dotIndex >= dotHistory.length) dotIndex = 0;
            }
            bytes = dotSum / dotHistory.length;
            if (maxLeDots < bytes) {
                maxLeDots = bytes;
            }
        }
    }

    // index i stands for a run of runLengths[i] dots: 1..12 (1..20), then longer runs
    protected static final short[] runLengths5 = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 16, 32, 64, 128
    };

    /**
     * runLengths5 has 16 entries for its four-bit index and this table has 32 for a five-bit
     * index. Lengths 1..20 are exact here, so any rest of 20 or less takes one code.
     */
    protected static final short[] runLengths6 = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            24, 32, 48, 64, 96, 128, 192, 256, 384, 512, 768, 1024
    };
}
