package com.syrovia.view;

public interface ProgressCallback {
	/**
	 * Called with each new progress value.
	 */
	void onProgress2(int progress2);
}
