/*
 * Marker type for a listener that takes both record and child change callbacks.
 */
package app.serial;

public interface CombinedListener extends RecordListener, ChildListener
{
}
