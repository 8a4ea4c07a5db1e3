package scanurl;

/**
 * A cloud template: id is its global ID.
 */
public class TemplateURL extends ScanURL {
}
