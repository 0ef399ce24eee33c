/*
 * The same three-string callback shape as the analytics listener type.
 */
package com.common.android.listener;

/**
 * Delivers a message to a Unity game object.
 */
public interface InternalUnityMsgListener {
    void sendMessage(String gameObjectName, String methodName, String param);
}
