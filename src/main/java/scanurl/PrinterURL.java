package scanurl;

/**
 * A printer to connect to.
 */
public class PrinterURL extends ScanURL {
}
