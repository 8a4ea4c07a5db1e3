package com.syrovia.data;

/**
 * The "resultInfo" of the genuine-printer check reply (read with fastjson). The app only checks
 * that it is present.
 */
public class GenuinePrinterInfo {
}
