/*
 * Receives raw MQTT text through the MQTTMessageCallBack hook, parses it as JSON and hands each
 * message to every registered MQTTReciveListener as a message type, an order id and a payload. One
 * shared instance owns both the listener list and a single MyServiceConnection. bindService sets
 * this object as that connection's message callback, then starts and binds MQTTService. connect
 * and disConnect then act on that same connection. Type "1" carries the cur_step string as its
 * payload and type "2" carries a parsed PhotographNotify; other types and malformed JSON reach no
 * listener.
 */
package com.brironex.xiaogong.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.brironex.xiaogong.entity.mqtt.PhotographNotify;
import com.brironex.xiaogong.sdk.mqtt.MQTTMessageCallBack;
import com.brironex.xiaogong.sdk.mqtt.MQTTReciveListener;
import com.brironex.xiaogong.sdk.mqtt.MQTTService;
import com.brironex.xiaogong.sdk.mqtt.MyServiceConnection;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mqtt manager proxy
 */
public class MQTTManagerProxy extends BaseManagerProxy implements MQTTMessageCallBack {
    /**
     * A synchronized list makes single add and remove calls atomic. The check-then-add in
     * addListener still locks on it explicitly, and dispatch iterates over a copy of it.
     */
    private List<MQTTReciveListener> mListeners = Collections.synchronizedList(new LinkedList<>());
    /**
     * Created lazily by connect or bindService and then reused, so the connection that gets bound
     * and the one told to connect are the same object.
     */
    private MyServiceConnection mServiceConnection;

    private static MQTTManagerProxy mInstance;

    private MQTTManagerProxy() {
    }

    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * building a second instance after another thread already built one.
     */
    public static MQTTManagerProxy getInstance() {
        if (mInstance == null) {
            synchronized (MQTTManagerProxy.class) {
                if (mInstance == null) {
                    mInstance = new MQTTManagerProxy();
                }
            }
        }
        return mInstance;
    }

    public void addListener(MQTTReciveListener listener) {
        synchronized (mListeners) {
            // Duplicates are ignored, so registering the same listener twice still delivers each
            // message to it once.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(MQTTReciveListener listener) {
        synchronized (mListeners) {
            // Removing a listener that was never added leaves the list unchanged.
            mListeners.remove(listener);
        }
    }

    @Override
    public void onMessage(String msg) {
        Logger.i("onMessage--msg:" + msg);
        // Null or empty payloads are dropped before any JSON parsing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String msgType = getString(jsonObject, "msg_type");
            if (TextUtils.isEmpty(msgType)) {
                return;
            }
            // Only msg_type "1" (order notice) and "2" (photograph notice) are dispatched; any
            // other value is ignored without logging.
            if (msgType.equals("1")) {//订单通知
                processOrderMsg(msgType, jsonObject);
            } else if (msgType.equals("2")) {//拍摄通知
                processPhotographMsg(msgType, jsonObject);
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed as a stack trace; listeners are not told.
            e.printStackTrace();
        }
    }

    /**
     * 处理订单通知消息
     */
    private void processOrderMsg(String msgType, JSONObject object) {
        // The payload is cur_step as a String, e.g.
        // {"msg_type":"1","order_id":"A1","cur_step":"3"} reaches each listener as ("1", "A1",
        // "3").
        fireMessageReceivedEvent(msgType, getString(object, "order_id"), getString(object, "cur_step"));
    }

    /**
     * 处理拍摄通知消息
     */
    private void processPhotographMsg(String msgType, JSONObject object) {
        PhotographNotify info = new PhotographNotify();
        info.fromString(object, "PhotographNotify");
        // The order id comes from the parsed notify object rather than from the raw JSON, and the
        // whole object is passed as the payload.
        fireMessageReceivedEvent(msgType, info.getOrder_id(), info);
    }

    private void fireMessageReceivedEvent(String msgType, String orderId, Object data) {
        // Iterates over a snapshot, so a listener that adds or removes listeners inside its
        // callback does not disturb this loop; such changes take effect from the next message.
        List<MQTTReciveListener> listeners = new ArrayList<>(mListeners);
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).listener(msgType, orderId, data);
        }
    }

    public void connect() {
        if (mServiceConnection == null) {
            mServiceConnection = new MyServiceConnection();
        }
        mServiceConnection.connectMQTT();
    }

    /**
     * Does nothing until connect or bindService has created the connection.
     */
    public void disConnect() {
        if (mServiceConnection != null) {
            mServiceConnection.disConnectMQTT();
        }
    }

    public void bindService() {
        if (mServiceConnection == null) {
            mServiceConnection = new MyServiceConnection();
        }
        // The callback is set before binding so that messages delivered once the service binds
        // reach onMessage.
        mServiceConnection.setMessageCallBack(this);
        Intent intent = new Intent(UIUtils.getAppContext(), MQTTService.class);
        // From Android 8.0 (API 26) a service started while the app may be in the background must
        // use startForegroundService, and that service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UIUtils.getAppContext().startForegroundService(intent);//启动前台service
        } else {
            UIUtils.getAppContext().startService(intent);//启动service
        }
        //绑定service
        UIUtils.getAppContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds from the app context first, then clears the message callback so that onMessage is no
     * longer reached through this connection.
     */
    public void unBindService() {
        if (mServiceConnection == null) {
            mServiceConnection = new MyServiceConnection();
        }
        UIUtils.getAppContext().unbindService(mServiceConnection);
        mServiceConnection.setMessageCallBack(null);
    }
}
