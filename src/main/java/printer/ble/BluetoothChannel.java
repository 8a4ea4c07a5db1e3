/*
 * Wraps an open Bluetooth socket as a printer data channel. The constructor takes the socket's
 * streams and builds a PrinterDataReader on the input, which forwards disconnects, text and data
 * packages to this object's DataChannel.Callback methods for subclasses to implement. write sends
 * bytes on the output stream, optionally in 20-byte chunks. close releases the socket and clears
 * every field, after which isConnected is false, write returns false and getAddress returns null.
 */
package printer.ble;

import android.bluetooth.BluetoothSocket;

import app.socket.PrinterDataReader;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.DataParser;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.ExtendedPrinter.PrinterParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BluetoothChannel implements DataChannel, DataChannel.Callback {

  protected BluetoothSocket socket;

  protected InputStream input;

  protected OutputStream output ;

  protected PrinterDataReader reader;

  public BluetoothChannel(BluetoothSocket socket) throws IOException {
    input = socket.getInputStream();
    output = socket.getOutputStream();
    // Reader events call this channel's callbacks: a disconnect reports PrinterState.Disconnected,
    // text goes to onMessageReceived, and parsed packages go to onPackageReceived.
    reader = new PrinterDataReader(input) {
      @Override
      protected void onDisconnected() {
        BluetoothChannel.this.onStateChanged(IDzPrinter.PrinterState.Disconnected);
      }

      @Override
      protected void onTextReceived(String s) {
        BluetoothChannel.this.onMessageReceived(s);
      }

      @Override
      protected void onDataReceived(DataPackage packet) {
        BluetoothChannel.this.onPackageReceived(packet);
      }
    };
    this.socket = socket;
  }

  @Override
  public void close() {
    // A second close finds a null socket and does nothing.
    if (isConnected()) {
      BluetoothUtils.closeSocket(socket);
      socket = null;
      input = null;
      output = null;
      reader = null;
    }
  }

  @Override
  public void setDataHandler(DataParser.Handler listener) {
    reader.setListener(listener);;
  }

  public boolean isConnected() {
    return socket != null;
  }

  @Override
  public boolean write(byte[] data, int offset, int count, boolean split) {
    // Rejects null data, a negative offset, a count of zero or less, and a range past the end of
    // the array before touching the stream.
    if (null == data || offset < 0 || count <= 0 || offset + count > data.length) {
      return false;
    }

    if (!isConnected()) {
      return false;
    }

    try {
      // 发送数据
    if (split) {
      // Example: 45 bytes sent with split go out as 20, 20 and then 5 bytes, each flushed and
      // followed by a 5 ms pause.
      while (count >= 20) {
        output.write(data, offset, 20);
        output.flush();
        // BLUETOOTH的分包发送，每次不超过20字节
        DzApplication.sleep(5L);
        offset += 20;
        count -= 20;
      }
      if (count > 0) {
        output.write(data, offset, count);
        output.flush();
        DzApplication.sleep(5L);
      }
    } else {
        // Without split, the whole range is written in one call and flushed, with no pause.
        output.write(data, offset, count);
        output.flush();
    }
      return true;
    } catch (Throwable e) {
      // Any exception from the stream is printed and reported as false, even if earlier chunks
      // were already sent.
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public boolean isAttributeFlagSet(PrinterParam printer) {
    // Tests bit 0 of the printer's attributeFlags.
    return (printer.attributeFlags & 0x1) != 0;
  }

  @Override
  public String getAddress() {
    return (null == socket) ? null : BluetoothUtils.getAddress(socket.getRemoteDevice());
  }

  @Override
  public boolean isLegacyFirmware(PrinterParam printer) {
    // A softwareVersion that StringUtils.compareVersions orders before the fixed version string
    // counts as legacy.
    return (StringUtils.compareVersions(printer.softwareVersion, "20230704") < 0);
  }
}
