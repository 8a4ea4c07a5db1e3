package com.syrovia.weidabase.data;

/**
 * How the data record list is used: pick one record, or pick several to print.
 */
public enum PreViewType {
    SingleSelect,
    MultiSelect
}
