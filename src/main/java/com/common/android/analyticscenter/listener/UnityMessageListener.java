/*
 * A one-method callback, so any method reference that takes three strings can serve as it.
 */
package com.common.android.analyticscenter.listener;

/**
 * Delivers a message to a Unity game object; the host sets it on InternalInterfaceManager.
 */
public interface UnityMessageListener {
    void sendMessage(String gameObjectName, String methodName, String param);
}
