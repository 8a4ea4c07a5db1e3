package scanurl;

/**
 * A web page; the app does nothing with it.
 */
public class WebURL extends ScanURL {
}
