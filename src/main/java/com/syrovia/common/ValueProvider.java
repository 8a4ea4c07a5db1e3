package com.syrovia.common;

/**
 * 标记接口：为文本控件提供绑定数据的取值。
 */
public interface ValueProvider {
}
