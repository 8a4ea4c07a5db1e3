package app.socket;

import com.syrovia.data.DataPackage;
import com.syrovia.data.DataParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what a printer sends on a stream, on its own thread started on construction, and cuts it
 * into text and packets with a {@link DataParser}. The end of the stream or a read error ends the
 * thread with {@link #onDisconnected()}.
 */
public abstract class PrinterDataReader {

    protected final InputStream input;
    protected final DataParser parser = new DataParser() {
        @Override
        protected void onMessage(String message) {
            onTextReceived(message);
        }

        @Override
        protected void onPackage(DataPackage pkg) {
            onDataReceived(pkg);
        }
    };
    protected final Thread thread;

    public PrinterDataReader(InputStream input) {
        this.input = input;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "PrinterDataReader");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public void setListener(DataParser.Handler handler) {
        parser.setHandler(handler);
    }

    protected void read() {
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int count = input.read(buffer);
                if (count < 0) break;
                if (count > 0) {
                    byte[] data = new byte[count];
                    System.arraycopy(buffer, 0, data, 0, count);
                    parser.parse(data);
                }
            }
        } catch (IOException e) {
            // closed or broken link
        }
        onDisconnected();
    }

    protected abstract void onDisconnected();

    protected abstract void onTextReceived(String text);

    protected abstract void onDataReceived(DataPackage pkg);
}
