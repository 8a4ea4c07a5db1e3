/*
 * Receives attach, detach and change callbacks, each change with a refresh flag.
 */
package app.serial;

public interface ChangeListener2 {

        void onAttach(RecordListener target);

        void onDetach(RecordListener target);

        void onChanged(ChangeEvent2 evt, boolean refresh);
}
