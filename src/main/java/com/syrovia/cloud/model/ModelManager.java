package com.syrovia.cloud.model;

import com.syrovia.view.CmActivity;

/**
 * Printer models of the cloud area; nothing is kept yet, MyGlobalManager only starts and stops it.
 */
public class ModelManager {
    public static void init(CmActivity activity) {
    }

    public static void fini() {
    }
}
