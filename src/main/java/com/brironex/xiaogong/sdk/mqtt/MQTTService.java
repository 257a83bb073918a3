/*
 * Keeps an MQTT client (Paho MqttAndroidClient) inside an Android service. When started, the
 * service runs in the foreground with a notification. When bound, it leaves the foreground and
 * hands itself out through CustomBinder. connect builds the client from the user info cached in
 * DataPool, registers a last-will message and connects. On success it subscribes to myTopic, and
 * each arriving payload is forwarded to messageCallback. publish sends to the same topic, so
 * connect must have run first, and disconnect releases the client.
 */
package com.brironex.xiaogong.sdk.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.brironex.xiaogong.R;
import com.brironex.xiaogong.entity.userInfo.UserInfo;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.MobileUtils;
import com.brironex.xiaogong.utils.NetworkUtils;
import com.brironex.xiaogong.utils.SharedpreferencesUtil;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTService extends Service {
    /**
     * Static, so it is shared by every instance. connect replaces it with the user's topic, and
     * the will, subscribe and publish all use it.
     */
    private static String myTopic = "ForTest";
    /**
     * Uses the process id as the foreground notification id.
     */
    private static final int NOTIFICATION_ID = android.os.Process.myPid();
    //服务器地址
    private String mHost = "tcp://mqtt.example";
    //服务端口号
    private String mPort = "11883";
    /**
     * Set through setMessageCallback; a null value means incoming messages are only logged.
     */
    private MQTTMessageCallBack messageCallback;
    //用户名和密码
    private String userName = "";
    private String passWord = "";
    /**
     * Kept only when no user info is cached; otherwise connect replaces it with the device's
     * unique id.
     */
    private String clientId = "androidId";

    /**
     * Null until connect and again after disconnect; publish and doClientConnection use it without
     * a null check.
     */
    protected MqttAndroidClient mqttAndroidClient;
    private MqttConnectOptions mqttConnectOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("onCreate--");
    }

    public MQTTService() {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("onStartCommand--");
        // Foreground mode needs a notification, which getNotification builds and registers on its
        // channel first.
        startForeground(NOTIFICATION_ID, getNotification());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("onBind--");
        // Passing true also removes the notification posted in onStartCommand.
        stopForeground(true);
        return new CustomBinder();
    }

    public class CustomBinder extends Binder {
        public MQTTService getService() {
            return MQTTService.this;
        }
    }


    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        Logger.i("unbindService--");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("onDestroy--");
        disconnect();
        // Stops the service itself once destroyed.
        stopSelf();
    }

    public void disconnect() {
        try {

            // Skipped when connect never ran, so disconnect is harmless to call more than once.
            if (mqttAndroidClient != null) {
                mqttAndroidClient.close();
                mqttAndroidClient.disconnect();
                mqttAndroidClient = null;
            }
            Logger.i("disconnect--mqttClient disconnect");
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh client and options on each call, then connects only if the will could be set.
     */
    public void connect() {
        // type填tcp://或ssl://  host为ip或者域名，port为端口，clientId为设备客户端id
        String uri = mHost + ":" + mPort;
        UserInfo userInfo = DataPool.getUserInfo();
        // Without cached user info, the user name and password stay empty and the topic keeps its
        // previous value.
        if(userInfo != null){
            userName = userInfo.getUser_id();
            passWord = SharedpreferencesUtil.getString(MQTTService.this.getApplicationContext(), "pwd", "");
            this.myTopic = userInfo.getMqtt_topic();
            clientId = MobileUtils.getInstance().getUniqueId();
        }

        mqttAndroidClient = new MqttAndroidClient(this, uri, clientId);
        mqttAndroidClient.setCallback(mqttCallback); //设置监听订阅消息的回调


        mqttConnectOptions = new MqttConnectOptions();//用来进行一些配置信息的封装
        mqttConnectOptions.setCleanSession(true);//设置是否清除缓存
        mqttConnectOptions.setConnectionTimeout(10);//设置超时时间，单位：秒
        mqttConnectOptions.setKeepAliveInterval(60);//心跳包发送间隔，单位：秒
        mqttConnectOptions.setUserName(userName);
        mqttConnectOptions.setPassword(passWord.toCharArray());
        // Lets the library reconnect by itself after a dropped connection, with no call from this
        // class.
        mqttConnectOptions.setAutomaticReconnect(true);
        //设置终端离线遗言
        String message = "{\"terminal_uid\":\"" + clientId + "\"}";
        Logger.i("init--message:" + message);
        String topic = myTopic;
        Integer qos = 0;
        Boolean retained = false;
        Logger.i("init--topic:" + topic);
        boolean doConnect = true;
        // The message always holds at least the JSON braces, so this branch is always taken. If
        // setWill throws, for example on a topic it rejects, the failure is passed to the listener
        // and no connection is attempted.
        if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(topic)) {
            //最后的遗嘱
            //设置 设备断开 消息推送服务器时 需要推送的 topic 和消息
            try {
                mqttConnectOptions.setWill(topic, message.getBytes(), qos, retained);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("init--e:" + e);
                // The token is null here, since no connect action ever started.
                mIMqttActionListener.onFailure(null, e);
                doConnect = false;
            }
        }
        if (doConnect) {
            doClientConnection();
        }

    }

    //连接结果的回调
    private IMqttActionListener mIMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Logger.i("MQTT连接成功!");
            try {
                if (mqttAndroidClient != null) {
                    // Subscribes with QoS 1, while publish sends with QoS 0.
                    mqttAndroidClient.subscribe(myTopic, 1);//订阅主题，参数：主题、服务质量
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            exception.printStackTrace();
        }
    };

    //订阅主题的回调
    private MqttCallback mqttCallback = new MqttCallback() {

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            //收到消息的回调
            String msgStr = new String(message.getPayload());
            Logger.i("messageArrived--topic:" + topic + ",qos:" + message.getQos() + ",retained:" + message.isRetained());
            Logger.i("messageArrived--msgStr:" + msgStr);
            if(messageCallback != null){
                messageCallback.onMessage(msgStr);
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            //连接丢失的回调
            Logger.e("connectionLost--cause:" + cause);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            //消息发送成功的回调
            Logger.i("deliveryComplete--token:" + token);
        }
    };


    //执行连接
    private void doClientConnection() {
        // Does nothing when already connected or offline; no retry is scheduled here, so a later
        // connect call is needed.
        if (!mqttAndroidClient.isConnected() && NetworkUtils.isNetworkAvailable()) {
            try {
                mqttAndroidClient.connect(mqttConnectOptions, null, mIMqttActionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发布消息
     */
    public void publish(String json) {
        Integer qos = 0;
        Boolean retained = false;
        try {
            //参数分别为：主题、消息的字节数组、服务质量、是否在服务器保留断开连接后的最后一条消息
            mqttAndroidClient.publish(this.myTopic, json.getBytes(), qos.intValue(), retained.booleanValue());
        } catch (MqttException exception) {
            exception.printStackTrace();
        }

    }

    public void setMessageCallback(MQTTMessageCallBack messageCallback){
        this.messageCallback = messageCallback;
    }

    /**
     * On Android 8.0 and above, creates the channel before building a notification that references
     * it. Otherwise the builder is used without a channel.
     */
    private Notification getNotification() {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "CHANNEL_ONE_ID";
            String CHANNEL_ONE_NAME = "CHANNEL_ONE_ID";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
        Intent nfIntent = new Intent();
        // The intent has no target, so tapping the notification has no set destination.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, 0);

        Notification.Builder builder = new Notification.Builder(this);
        // Android 8.0 以上需要添加channelId
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("CHANNEL_ONE_ID");
        }
        Notification notification = builder
                .setTicker("Nature")
                .setSmallIcon(R.drawable.login_icon_car)
                .setContentTitle("启动Service服务")
                .setContentIntent(pendingIntent)
                .setContentText("service已启动")
                .build();
        // 通知不可被清除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }
}
