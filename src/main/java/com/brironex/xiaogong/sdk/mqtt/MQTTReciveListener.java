package com.brironex.xiaogong.sdk.mqtt;

public interface MQTTReciveListener {
    public void listener(String mapKey, String type, Object data);
}
