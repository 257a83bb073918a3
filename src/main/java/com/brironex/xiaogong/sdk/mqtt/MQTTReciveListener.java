/*
 * Listener taking a message type, an order id and a payload.
 */
package com.brironex.xiaogong.sdk.mqtt;

public interface MQTTReciveListener {
    public void listener(String msgType, String orderId, Object data);
}
