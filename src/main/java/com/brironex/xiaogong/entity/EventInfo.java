package com.brironex.xiaogong.entity;

/**
 * EventBus 事件
 */
public class EventInfo {

    private int type;
    private int code;

    public EventInfo(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}
