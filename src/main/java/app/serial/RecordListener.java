package app.serial;

public interface RecordListener
{
    /**
     * Receives the ChangeEvent2 describing one property change.
     */
    void onRecordChanged(ChangeEvent2 tagEvent);
}
