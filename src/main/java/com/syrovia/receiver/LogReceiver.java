/*
 * Receives broadcasts carrying a Logger2.LogPayload extra, parses its JSON once to read field a,
 * then reparses it as a DataRecord (95) or ControlRecord (91) and adds it to LogPersistence.
 */
package com.syrovia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logging.LogPersistence;

import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.syrovia.common.Logger2;

/**
 * 记录器内容接收者
 */
public class LogReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.LogPayload payload = intent.getParcelableExtra(Logger2.extraKey);
		if (payload == null) {
			return;
		}
		Logger2.LogRecord baseRecord = JSON.parseObject(payload.json, Logger2.LogRecord.class);
		if (baseRecord == null) {
			return;
		}
		// Only the ControlRecord branch calls scheduleSave; any other value of a is ignored.
		if (baseRecord.a == 95) {
			Logger2.DataRecord dataRecord = JSON.parseObject(payload.json, Logger2.DataRecord.class);
			LogPersistence.addRecord(Objects.requireNonNull(dataRecord));
		} else if (baseRecord.a == 91) {
			Logger2.ControlRecord controlRecord = JSON.parseObject(payload.json, Logger2.ControlRecord.class);
			LogPersistence.addRecord(Objects.requireNonNull(controlRecord));
			LogPersistence.scheduleSave();
		}
	}
}
