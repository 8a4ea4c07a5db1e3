/*
 * Declares a single no-argument hook, initialize, for implementers to run their setup.
 */
package barcode.core;

public interface Initializer {
	public void initialize();
}
