/*
 * Binds to MQTTService, keeps the instance it exposes through CustomBinder and forwards publish,
 * connect and disconnect calls to it. setMessageCallBack must be called before binding completes,
 * because the callback is only passed on inside onServiceConnected.
 */
package com.brironex.xiaogong.sdk.mqtt;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brironex.xiaogong.utils.Logger;

public class MyServiceConnection implements ServiceConnection {
    private MQTTService mqttService;
    private MQTTMessageCallBack messageCallBack;
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is MQTTService.CustomBinder, which only holds when this connection is
        // used with that service.
        mqttService = ((MQTTService.CustomBinder)service).getService();//服务被绑定成功之后,执行需要的方法
        mqttService.setMessageCallback(messageCallBack);
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.i("onServiceDisconnected--name:" + name);
    }

    public void publish(String json) {
        // Before onServiceConnected has run, mqttService is null. So this and the connect and
        // disconnect methods need the binding to have completed.
        mqttService.publish(json);
    }

    public MQTTService getMqttService(){
        return mqttService;
    }

    public void setMessageCallBack(MQTTMessageCallBack messageCallBack){
        this.messageCallBack = messageCallBack;
    }

    public void connectMQTT() {
        mqttService.connect();
    }

    public void disConnectMQTT() {
        mqttService.disconnect();
    }

}
