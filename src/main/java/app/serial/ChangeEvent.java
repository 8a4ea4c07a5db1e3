/*
 * Carries one change in final fields (source notifier, bit filter, code, value and change type),
 * with predicates that test the filter against fixed bit masks.
 */
package app.serial;

import com.syrovia.editor.DzProvider.ChangedType;

public class ChangeEvent
{
    public final ChangeNotifier source;
    public final Object value;
    public final int filter;
    public final int code;
    public final ChangedType changeType;
    
    public ChangeEvent(ChangeNotifier source, int filter, int code, Object value, ChangedType changeType)
    {
        this.source = source;
        this.filter = filter;
        this.code = code;
        this.value = value;
        this.changeType = changeType;
    }
    
    /**
     * True when flags and filter share any bit; e.g. a filter of 2 makes isUpdate true because
     * 4098 & 2 is 2.
     */
    public boolean matches(int flags)
    {
        return (flags & filter) != 0;
    }
    
    public boolean isUpdate()
    {
        return matches(4098);
    }
    
    public boolean isRemoval()
    {
        return matches(64);
    }
    
    public boolean isStructural()
    {
        return matches(3);
    }
}
