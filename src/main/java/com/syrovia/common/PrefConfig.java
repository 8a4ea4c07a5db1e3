/*
 * Reads and writes string and enum preferences in a named private SharedPreferences file opened
 * from the application object. getInstance lazily builds one shared object over the file
 * "DzPrefConfig" using double-checked locking. Writes go into an editor created on the first put
 * and kept until commit(), which saves all pending changes synchronously and drops the editor.
 * Puts without a later commit are therefore not saved, and reads see only committed values.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置 实现类
 */
public class PrefConfig {
    protected static PrefConfig instance;
    public static PrefConfig getInstance() {
        if (instance == null) {
            synchronized (PrefConfig.class) {
                if (instance == null) {
                    instance = new PrefConfig();
                }
            }
        }

        return instance;
    }

    /**
     * Constructor
     */
    private PrefConfig() {
        this("DzPrefConfig");
    }

    /**
     * Constructor
     * @param name              偏好设置的名字，同名称的属性保存在同一文件中
     */
    public PrefConfig(String name) {
        DzApplication application = DzApplication.getInstance();
        preferences = application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 提取所有修改一次性提交
     */
    public PrefConfig commit() {
        // With no pending editor there is nothing to save, and commit returns at once.
        if (editor != null) {
            editor.commit();
            editor = null;
        }

        return this;
    }

    protected final SharedPreferences preferences;
    protected SharedPreferences.Editor editor;

    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }

        return editor;
    }

    public Enum getEnum(Enum[] values, String key, Enum defaultValue) {
        // Enums are stored by toString() and read back with EnumUtils.parse against the given
        // values, with defaultValue as the fallback; a null default reads with a null string
        // default.
        return EnumUtils.parse(values, getString(key, defaultValue == null ? null : defaultValue.toString()), defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public PrefConfig putEnum(String key, Enum value) {
        // A null enum stores null, which SharedPreferences.Editor treats as removing the key.
        putString2(key, value == null ? null : value.toString());
        return this;
    }

    public PrefConfig putString2(String key, String value) {
        getEditor().putString(key, value);
        return this;
    }

}
