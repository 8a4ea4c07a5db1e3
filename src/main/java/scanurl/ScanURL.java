package scanurl;

import android.net.Uri;

/**
 * A scanned code that the app acts on, as a URL: path ending in /printer (a printer to connect),
 * /sl (a scan login) or /template (a cloud template), with the query parameters app (the app
 * number) and id; any other http(s) URL is a web page.
 */
public class ScanURL {
    public String app;
    public String id;

    /** The scanned text's kind, or null for text that is no URL. */
    public static ScanURL parse(String text) {
        if (text == null) return null;
        Uri uri = Uri.parse(text.trim());
        String scheme = uri.getScheme();
        if (scheme == null || uri.getHost() == null) return null;
        String last = uri.getLastPathSegment();
        ScanURL url;
        if ("printer".equals(last)) {
            url = new PrinterURL();
        } else if ("sl".equals(last)) {
            url = new ScanLoginURL();
        } else if ("template".equals(last)) {
            url = new TemplateURL();
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            url = new WebURL();
        } else {
            return null;
        }
        url.app = uri.getQueryParameter("app");
        url.id = uri.getQueryParameter("id");
        return url;
    }
}
