package com.syrovia.cloud.history;

import com.syrovia.view.CmActivity;

/**
 * History of the cloud area; nothing is kept yet, MyGlobalManager only starts it with a language
 * change.
 */
public class HistoryManager {
    public static void init(CmActivity activity) {
    }
}
