/*
 * Gives each tag one logger that gates android.util.Log output by a numeric level, and runs a
 * broadcast handshake that announces this app's log identity. Each logger is kept in two places: a
 * map keyed by uppercase tag, used for lookup, and a newest-first chain. applyGlobalLevel walks
 * that chain to give every unset level a default based on debug or info mode. It also registers
 * the shared handler with dispatcher. Message 1 then registers a LogReceiver, loads persistence
 * and broadcasts a LogInfo as JSON inside a Parcelable. Message 2 undoes those registrations,
 * flushes and broadcasts level 0, and must follow message 1, which stores the names both
 * broadcasts carry.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.syrovia.receiver.LogReceiver;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;

import app.logging.LogPersistence;

import java.util.HashMap;
import java.util.Map;

public class Logger2 {
    public final String tag;
    /**
     * Compared with the android.util.Log priorities; any value below Log.VERBOSE (2), such as the
     * starting default of 1, counts as unset.
     */
    public int level;

    public Logger2(String tag, int level) {
        this.tag = tag;
        this.level = level;

        // 将当前日志器加入日志器链表中
        next = latest;
        latest = this;

        loggers.put(tag.toUpperCase(), this);
    }

    protected Logger2 next;

    protected static Logger2 latest = null;

    /**
     * 根据日志标签获取日志器
     * @param tag
     * @return
     */
    public static Logger2 forName(String tag) {
        // defaultLevel is read at call time, so a logger made before applyGlobalLevel starts at 1
        // and is overwritten by it later.
        return getOrCreate(tag, defaultLevel);
    }

    /**
     * 根据日志标签，获取或创建一个新的日志器，并指定默认的日志级别
     * @param tag
     * @param level
     * @return
     */
    public static Logger2 getOrCreate(String tag, int level) {
        String upTag = tag.toUpperCase();
        // Uppercasing makes lookup case-insensitive, so "Net" and "NET" give the same logger; the
        // constructor does the registering.
        if (loggers.containsKey(upTag)) {
            return (Logger2) loggers.get(upTag);
        }
        return new Logger2(tag, level);
    }

    /**
     * 更新全局日志级别
     */
    public static void applyGlobalLevel() {
        // VERBOSE is 2 and INFO is 4, so the default is 2 in debug mode and 4 otherwise.
        defaultLevel = DzApplication.isDebugMode() ? Log.VERBOSE : Log.INFO;

        // 对于未特定设置日志级别的记录器，直接应用全局日志级别
        Logger2 logger = latest;
        while (logger != null) {
            // A logger built with level 1 becomes 2 or 4; one built with Log.ERROR keeps 6.
            if (logger.level < Log.VERBOSE) {
                logger.level = defaultLevel;
            }

            logger = logger.next;
        }

        // Lets broadcasts sent with the shared sendIntent also reach packages in the stopped
        // state.
        sendIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        dispatcher.register(handler);
    }

    public boolean isDebugEnabled() {
        // A level passes each priority at or above it: at INFO (4), debug is off since 4 > 3 and
        // warn is on since 4 <= 5.
        return level <= Log.DEBUG;
    }

    public boolean isInfoEnabled() {
        return level <= Log.INFO;
    }

    public boolean isVerboseEnabled() {
        return level <= Log.VERBOSE;
    }

    public boolean isWarnEnabled() {
        return level <= Log.WARN;
    }

    public boolean isErrorEnabled() {
        return level <= Log.ERROR;
    }

    public void debug(String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
            write(Log.DEBUG, message);
        }
    }

    public void info(String message) {
        if (isInfoEnabled()) {
            Log.i(tag, message);
            write(Log.INFO, message);
        }
    }

    public void verbose(String message) {
        if (isVerboseEnabled()) {
            Log.v(tag, message);
            write(Log.VERBOSE, message);
        }
    }

    public void warn(String message) {
        if (isWarnEnabled()) {
            Log.w(tag, message);
            write(Log.WARN, message);
        }
    }

    public void error(String message) {
        if (isErrorEnabled()) {
            Log.e(tag, message);
            write(Log.ERROR, message);
        }
    }

    public void debugFormat(String tag, String format, Object...params) {
        // Formats before the level check, so String.format runs, and can throw on a bad format,
        // even when the message is dropped; output uses this.tag.
        String message = String.format(format, params);
        if (isDebugEnabled()) {
            Log.d(this.tag, message);
            write(Log.DEBUG, message);
        }
    }

    public void infoFormat(String tag, String format, Object...params) {
        String message = String.format(format, params);
        if (isInfoEnabled()) {
            Log.i(this.tag, message);
            write(Log.INFO, message);
        }
    }

    public void verboseFormat(String tag, String format, Object...params) {
        String message = String.format(format, params);
        if (isVerboseEnabled()) {
            Log.v(this.tag, message);
            write(Log.VERBOSE, message);
        }
    }

    public void warnFormat(String tag, String format, Object...params) {
        String message = String.format(format, params);
        if (isWarnEnabled()) {
            Log.w(this.tag, message);
            write(Log.WARN, message);
        }
    }

    public void errorFormat(String tag, String format, Object...params) {
        String message = String.format(format, params);
        if (isErrorEnabled()) {
            Log.e(this.tag, message);
            write(Log.ERROR, message);
        }
    }

    /**
     * Called after each logcat write with the same priority and text; it is empty here and
     * protected, so a subclass can override it.
     */
    protected void write(int level, String message) {
    }

    public static LogTask pendingTask;
    public static HandlerRegistry dispatcher = new HandlerRegistry();

    public static abstract class LogTask implements Runnable {
    }

    /**
     * Because it starts at 1, below VERBOSE, loggers made before applyGlobalLevel pass every check
     * and are treated as unset by it.
     */
    protected static int defaultLevel = 1;

    // 字段名即 JSON 键名，不可改动
    public static class LogRecord {
        /**
         * Set through the constructors: 0 for this class, DataRecord and ControlRecord, and 1 for
         * LogInfo.
         */
        public int a;

        public LogRecord() {
            this(0);
        }

        LogRecord(int a) {
            this.a = a;
        }
    }

    public static class DataRecord extends LogRecord {
        public DataRecord() {
            super(0);
        }
    }

    public static class ControlRecord extends LogRecord {
        public ControlRecord() {
            super(0);
        }
    }

    // 字段名即 JSON 键名：b 为日志级别，c 为包名，d 为应用名
    public static class LogInfo extends LogRecord {
        public int b;
        public String c;
        public String d;

        LogInfo() {
            super(1);
        }
    }

    public static class LogPayload implements Parcelable {
        public static final Creator<Logger2.LogPayload> CREATOR = new Creator<Logger2.LogPayload>() {
            @Override
            public Logger2.LogPayload createFromParcel(Parcel in) {
                return new Logger2.LogPayload(in);
            }

            @Override
            public Logger2.LogPayload[] newArray(int size) {
                return new Logger2.LogPayload[size];
            }
        };
        public String json;

        public LogPayload(String json) {
            this.json = json;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the JSON string is written, so the Parcel constructor reads back exactly one
            // string.
            dest.writeString(json);
        }

        protected LogPayload(Parcel in) {
            json = in.readString();
        }
    }

    /**
     * putExtra replaces the earlier value under this key, so the reused sendIntent carries only
     * the latest payload.
     */
    public static final String extraKey = "h0";

    protected static Intent sendIntent = new Intent("com.syrovia.log.client.ACTION_SEND");
    /**
     * Set on message 1 and reused on message 2; before that both are null, and fastjson by default
     * leaves null fields out of the JSON.
     */
    protected static String packageName;
    protected static String appName;
    /**
     * Kept so message 2 unregisters the same receiver; unregistering one that is not registered
     * throws IllegalArgumentException, hence the null check and reset.
     */
    protected static LogReceiver activeReceiver;
    /** 消息回调机制 */
    protected static Handler handler = MessageHandlers.create(new Handler.Callback() {

        // Returning true marks each message as handled, including what values other than 1 and 2,
        // which do nothing.
        @Override public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    IntentFilter intentFilter = new IntentFilter("com.syrovia.log.server.ACTION_SEND");
                    LogReceiver logReceiver=new LogReceiver();
                    activeReceiver = logReceiver;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// API 26 起支持带标志的注册
                        // RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
                        DzApplication.getContext().registerReceiver( logReceiver,intentFilter,Context.RECEIVER_EXPORTED);
                    } else {
                        DzApplication.getContext().registerReceiver( logReceiver,intentFilter);
                    }

                    LogPersistence.load();
          		}
                // Runs after the switch, again for message 1: the receiver is registered and
                // persistence loaded before the announcement goes out with b set to Log.WARN (5).
                if (msg.what == 1) {
                    packageName = DzApplication.getPackageInfo().packageName;
                    appName = ResourceStrings.getString(StringResourceIds.app_name);
                    LogInfo logInfo = new LogInfo();
                    logInfo.d = appName;
                    logInfo.c = packageName;
                    logInfo.b = Log.WARN;

                    sendIntent.putExtra(extraKey, new Logger2.LogPayload(JSON.toJSONString(logInfo)));
                    DzApplication.getContext().sendBroadcast(sendIntent);
                } else if (msg.what == 2) {
                    // Teardown order: stop message delivery, unregister the receiver, flush, then
                    // announce level 0 with the names stored on message 1.
                    dispatcher.unregister(handler);
                    if (activeReceiver != null) {
                        DzApplication.getContext().unregisterReceiver(activeReceiver);
                        activeReceiver = null;
                    }
                    LogPersistence.flush();

                    LogInfo logInfo = new LogInfo();
                    logInfo.d = appName;
                    logInfo.c = packageName;
                    logInfo.b = 0;
                    sendIntent.putExtra(extraKey, new Logger2.LogPayload(JSON.toJSONString(logInfo)));
                    DzApplication.getContext().sendBroadcast(sendIntent);
                }
                return true;
            }
        });

    /**
     * Raw map from uppercase tag to logger; statics initialize in textual order and this one comes
     * last, so no initializer above it may construct a Logger2.
     */
    protected static Map loggers = new HashMap();
}
