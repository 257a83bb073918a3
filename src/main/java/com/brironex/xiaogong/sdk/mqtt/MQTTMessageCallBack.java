/*
 * Receives each incoming MQTT message payload as a string.
 */
package com.brironex.xiaogong.sdk.mqtt;

public interface MQTTMessageCallBack {
    void onMessage(String message);
}
