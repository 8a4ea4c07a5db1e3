// Stand-in (no camera here): the result type of the scan screen, see Scanner.
package scan;

import com.google.zxing.BarcodeFormat;

/**
 * What a scan returns: the code text and, when known, its format.
 */
public class ScanTask {

    public interface Listener {
        void onResult(Result result);
    }

    public static class Result {
        public String text;
        public BarcodeFormat format;

        public Result(String text, BarcodeFormat format) {
            this.text = text;
            this.format = format;
        }
    }
}
