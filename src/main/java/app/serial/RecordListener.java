package app.serial;

public interface RecordListener
{
    /**
     * Receives the TagEventArgs describing one property change.
     */
    void onRecordChanged(TagEventArgs tagEvent);
}
