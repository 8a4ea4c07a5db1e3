package scanurl;

/**
 * A scan login: id is the login to confirm.
 */
public class ScanLoginURL extends ScanURL {
}
