package com.syrovia.cloud;

/**
 * Gets the result of a cloud call: the reply object on success, the ApiResult on failure.
 */
public interface OnCompleteCallback {
    void onComplete(Object result);
}
