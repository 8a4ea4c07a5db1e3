package com.syrovia.cloud.message;

/**
 * Told when the message list changed; fromCache: the list read from the files kept here.
 */
public interface MessageListChangedListener {
    void onMessageChanged(boolean fromCache);
}
