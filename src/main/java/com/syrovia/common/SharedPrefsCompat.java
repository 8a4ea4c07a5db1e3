/*
 * Saves an Editor with apply() when the runtime Editor interface has that method, which is looked
 * up once by reflection, and otherwise with commit(). If invoking apply fails with a reflection
 * exception, the save falls back to commit, so the changes are still written.
 */
package com.syrovia.common;

import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharedPreferences 的 apply 兼容处理：有 apply 时使用 apply，否则使用 commit
 */
public abstract class SharedPrefsCompat {

    /**
     * Resolved once when the class loads; null when Editor has no public apply().
     */
    private static final Method applyMethod = findApplyMethod();

    /**
     *  见 {@link Editor#apply()}
     */
    static void applyOrCommit(Editor editor) {
        try {
            if (applyMethod != null) {
                applyMethod.invoke(editor);
                return;
            }
        }
        catch (IllegalArgumentException e) {
        }
        catch (IllegalAccessException e) {
        }
        catch (InvocationTargetException e) {
        }

        editor.commit();
    }

    /**
     *  找到 {@link Editor#apply()}
     */
    private static Method findApplyMethod() {
        Method apply = null;

        try {
            Class<Editor> cls = Editor.class;
            apply = cls.getMethod("apply");
        }
        catch (NoSuchMethodException e) {
        }

        return apply;
    }

}
