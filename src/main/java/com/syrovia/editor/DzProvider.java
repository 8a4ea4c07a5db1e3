package com.syrovia.editor;

/**
 * Holds the kind of change carried by ChangeEvent and ChangeEvent2.
 */
public class DzProvider
{
    /**
     * Set: a value was stored or an item inserted; Clear: a value was removed or an item taken out.
     */
    public enum ChangedType
    {
        Set, Clear
    }
}
