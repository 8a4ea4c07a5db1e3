/*
 * Keeps a listener list and broadcasts ChangeEvents to it. add creates the list on first use and
 * remove drops it again once it is empty, so fire and hasListeners treat a null list as having no
 * listeners.
 */
package app.serial;

public class ChangeSupport
{
    protected RefCountedList listeners = null;
    
    public boolean hasListeners()
    {
        return listeners != null && listeners.size() > 0;
    }
    
    public void fire(ChangeEvent tagEvent)
    {
        if (listeners == null)
        {
            return;
        }
        
        // 通知所有已侦听该消息的实例，忽略异常。
        for (ChildListener node : (Iterable<ChildListener>)listeners)
        {
            // A listener that throws is skipped, so the listeners after it still receive the event
            // and fire never fails because of one of them.
            try
            {
                node.onChanged(tagEvent);
            }
            catch (Exception e)
            {
                // 忽略侦听者抛出的异常。
            }
        }
    }
    
    /**
     * A null listener is ignored, so it never causes the list to be created.
     */
    public void add(ChildListener listener)
    {
        if (listener != null)
        {
            if (listeners == null)
            {
                listeners = new RefCountedList();
            }
            
            listeners.add(listener);
        }
    }
    
    public void remove(ChildListener listener)
    {
        if (listener != null && listeners != null)
        {
            listeners.remove(listener);
            if (listeners.isEmpty())
            {
                listeners = null;
            }
        }
    }
}
