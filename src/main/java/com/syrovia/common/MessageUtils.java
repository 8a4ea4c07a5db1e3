/*
 * Copies an android Message so that the copy shares the original's data Bundle.
 */
package com.syrovia.common;

import android.os.Bundle;
import android.os.Message;

/**
 * 消息工具类
 */
public abstract class MessageUtils {
	/**
	 * 复制消息（连同其data）
	 *
	 * @param msg 被复制的原始消息
	 * @return 复制的消息
	 */
	public static Message copyMessage(Message msg) {
		if (msg == null) {
			return null;
		}

		// 暂时移除data后再复制
		Bundle data = msg.peekData();
		// The data is detached first so Message.obtain(msg) does not duplicate the Bundle; it is
		// put back on the original right after.
		msg.setData(null);

		Message copy = Message.obtain(msg);
		// 将原来的data重新设置给原始消息
		msg.setData(data);
		if (copy == null) {
			return null;
		}

		// 复制的消息使用同一个data
		copy.setData(data);
		return copy;
	}

}
