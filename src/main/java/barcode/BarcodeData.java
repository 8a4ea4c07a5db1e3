package barcode;

/**
 * What a 1D encode produced.
 */
public class BarcodeData {
    public static class EncodeInfo {
        /** The encoded modules, null when nothing was encoded. */
        public final Object data;
        /** The full human-readable text (with computed check digits). */
        public final String text;
        public final boolean checksumAdded;
        public final boolean startStopAdded;
        public final boolean failed;

        public EncodeInfo(Object data, String text, boolean checksumAdded, boolean startStopAdded, boolean failed) {
            this.data = data;
            this.text = text;
            this.checksumAdded = checksumAdded;
            this.startStopAdded = startStopAdded;
            this.failed = failed;
        }
    }
}
