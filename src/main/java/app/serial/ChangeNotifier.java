/*
 * Contract for objects that register ChildListener instances and push ChangeEvent notices to them.
 */
package app.serial;

public interface ChangeNotifier
{
    void addListener(ChildListener listener);
    
    void removeListener(ChildListener listener);
    
    void notifyListeners(ChangeEvent change, boolean isReverse);
}
