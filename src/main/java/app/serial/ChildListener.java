/*
 * Single-method callback that receives each ChangeEvent sent to a registered listener.
 */
package app.serial;

public interface ChildListener
{
    void onChanged(ChangeEvent changeEvent);
}
