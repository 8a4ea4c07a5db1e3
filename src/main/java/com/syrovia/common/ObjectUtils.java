/*
 * Null-aware comparisons: equalsNullSafe counts two nulls as equal and otherwise uses equals,
 * while isSameReference matches by identity only.
 */
package com.syrovia.common;

/**
 * 对象比较工具类
 */
public abstract class ObjectUtils {
	public static boolean equalsNullSafe(Object v1, Object v2) {
		if (v1 == null) {
			return v2 == null;
		}
		else if (v2 == null) {
			return false;
		}
		else if (v1 == v2) {
			return true;
		}
		else {
			return v1.equals(v2);
		}
	}

	public static boolean isSameReference(Object o1, Object o2) {
		if (o1 == null) {
			return (o2 == null);
		}
		else if (o2 == null) {
			return false;
		}
		return o1 == o2;
	}
}
