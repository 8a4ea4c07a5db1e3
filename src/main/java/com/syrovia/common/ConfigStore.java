/*
 * Reads and writes typed values in the private SharedPreferences file "Config" through a lazily
 * created shared instance. The runtime class of the default or of the value picks the typed getter
 * or putter. The preferences and editor are static and set only by the constructor, so getInstance
 * must run before get or put. put writes through the single shared editor and saves with
 * SharedPrefsCompat.applyOrCommit.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    //获取配置的单实例对象
    private static ConfigStore instance;
    //Context-->MODE_PRIVATE
    private static SharedPreferences prefs;
    //Editor编辑器
    private static SharedPreferences.Editor editor;

    //配置类构造方法
    ConfigStore(Context context) {
        prefs = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    //创建单个配置文件的实例
    public static ConfigStore getInstance(Context apContext) {
        // Only the first caller's context is used; later calls get the same object whatever
        // context they pass.
        if (instance == null) {
            instance = new ConfigStore(apContext);
        }
        return instance;
    }

    //获取配置
    public Object get(String key, Object defaultValue) {
        // The simple class name picks the getter: a default of 5 is an Integer and reads with
        // getInt. A Double default returns null, and a null default throws NullPointerException.
        switch (defaultValue.getClass().getSimpleName()) {
            case "String":
                return prefs.getString(key, (String) defaultValue);
            case "Integer":
                return prefs.getInt(key, (Integer) defaultValue);
            case "Long":
                return prefs.getLong(key, (Long) defaultValue);
            case "Float":
                return prefs.getFloat(key, (Float) defaultValue);
            case "Boolean":
                return prefs.getBoolean(key, (Boolean) defaultValue);
            default:
                return null;
        }

    }

    public void put(String key, Object value) {
        // A value of an unlisted type writes nothing, but the save below still runs.
        switch (value.getClass().getSimpleName()) {
            case "String":
                editor.putString(key, (String) value);
                break;
            case "Integer":
                editor.putInt(key, (Integer) value);
                break;
            case "Long":
                editor.putLong(key, (Long) value);
                break;
            case "Float":
                editor.putFloat(key, (Float) value);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) value);
                break;
        }
        SharedPrefsCompat.applyOrCommit(editor);
    }
}
