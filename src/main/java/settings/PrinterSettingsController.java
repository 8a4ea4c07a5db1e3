package settings;

import com.syrovia.data.PrinterCommand;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.IDzPrinter;

/**
 * Changes one setting of the connected printer with its tag frame (0x42 gap type, 0x43 darkness,
 * 0x44 speed, 0x45 gap length, 0x48 auto power-off, 0x4D switches), and reads the settings back.
 * Each setter's callback gets the progress of the write.
 */
public class PrinterSettingsController {

    protected boolean send(PrinterCommand command, IDzPrinter.ProgressCallback callback) {
        return DzPrinterImpl.getInstance().printData(command.toBytes(), callback);
    }

    /** 0-based level. */
    public boolean setPrintDarkness(int darkness, IDzPrinter.ProgressCallback callback) {
        return send(new PrinterCommand((byte) 0x43, (byte) darkness), callback);
    }

    /** 0-based level. */
    public boolean setPrintSpeed(int speed, IDzPrinter.ProgressCallback callback) {
        return send(new PrinterCommand((byte) 0x44, (byte) speed), callback);
    }

    public boolean setGapType(int gapType, IDzPrinter.ProgressCallback callback) {
        return send(new PrinterCommand((byte) 0x42, (byte) gapType), callback);
    }

    /** Gap length in 0.01 mm; above 0x3FFF in the 3-byte form. */
    public boolean setGapLength(int length, IDzPrinter.ProgressCallback callback) {
        if (length > 0x3FFF) {
            int v = Math.min(length, 0x3FFFFF);
            return send(new PrinterCommand((byte) 0x45, new byte[]{(byte) (0xC0 | (v >>> 16)), (byte) (v >>> 8), (byte) v}), callback);
        }
        return send(new PrinterCommand((byte) 0x45, (short) length, true), callback);
    }

    /** Minutes, 0 = never. */
    public boolean setAutoPowerOff(int minutes, IDzPrinter.ProgressCallback callback) {
        return send(new PrinterCommand((byte) 0x48, (short) minutes, true), callback);
    }

    public boolean setAutoOutPage(boolean on, IDzPrinter.ProgressCallback callback) {
        return sendSwitch(0x04, on, callback);
    }

    public boolean setHintVoice(boolean on, IDzPrinter.ProgressCallback callback) {
        return sendSwitch(0x08, on, callback);
    }

    /** 0x4D [value, 0, 0, id, 0] and the trailing 0x88, as the printer detail screen writes it. */
    protected boolean sendSwitch(int id, boolean on, IDzPrinter.ProgressCallback callback) {
        byte[] frame = {PrinterCommand.PREFIX, 0x4D, 0x05, (byte) (on ? 1 : 0), 0, 0, (byte) id, 0, (byte) 0x88};
        return DzPrinterImpl.getInstance().printData(frame, callback);
    }

    public void refreshDarkness() {
        DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    public void refreshSpeed() {
        DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    public void refreshGapType() {
        DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    public void refreshGapLength() {
        DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    public void refreshAutoOutPage() {
        DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    public void refreshAutoPowerOff() {
        DzPrinterImpl.getInstance().refreshPrinterInfo();
    }

    public void refreshHintVoice() {
        DzPrinterImpl.getInstance().refreshPrinterInfo();
    }
}
