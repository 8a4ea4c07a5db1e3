package com.syrovia.weidabase.data;

/**
 * Tabs of the data file list, in their order.
 */
public enum DataShownType {
    DATA_ALL,
    DATA_EXCEL,
    DATA_PDF,
    DATA_CSV,
    DATA_NET
}
