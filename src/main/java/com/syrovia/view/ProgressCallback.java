/*
 * Callback receiving an integer progress value from an operation.
 */
package com.syrovia.view;

public interface ProgressCallback {
	void onProgress(int progress);
}
