/*
 * Android service that keeps one MQTT client connected to a broker on port 1883 at GlobalParam's
 * local IP, and passes each message on the configured topic to MqttClientUtil. A bound caller gets
 * the instance through MqttBinder.getService, which runs initMqtt to set up the database helpers
 * and GlobalParam. connectMqtt must come after that, because it reads theGlobalParam at once. On
 * each completed connection, first or automatic reconnect, the callback stores the client in
 * GlobalParam, builds a fresh MqttClientUtil and subscribes at QoS 0. Lost connections are
 * counted; past ten, the main activity is asked to restart the MQTT server, and onDestroy
 * disconnects and releases the client.
 */
package com.pelmeria.zenneria.util;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class mqttService extends MqttService {
    private final String TAG = "mqttService";
    MqttAndroidClient mqttClient;
    Intent mqttClientIntent;
    private MainActivity mainActivity;
    private OrderFragmentActivity orderFragmentActivity;
    /**
     * Starts empty, so messageArrived ignores every message until subscribeMqttClientTopic has
     * read the real topic from GlobalParam.
     */
    String mqttClientTopic = "";
    private GlobalParam theGlobalParam;
    private MqttClientUtil mqttClientUtil;
    private DBView dbView;
    private DBManager dbManager;
    /**
     * Counts connectionLost events; it is reset when connectMqtt starts and again after a restart
     * is requested.
     */
    private int failedTry;

    public mqttService() {
    }

    /**
     * description : mqtt client连接
     */
    public void connectMqtt() {
        Log.i(TAG, "connectMqtt");

        // Throws NullPointerException if initMqtt has not run yet, since theGlobalParam is only
        // assigned there.
        String serverUri = "tcp://" + theGlobalParam.getLocalIP() + ":1883";
        // The broker sees this device's Android id from GlobalParam as the client id.
        String clientId = theGlobalParam.getTheAndroidId();
        Log.i(TAG, "serverUri:" + serverUri + ";clientId:" + clientId);
        mqttClient = new MqttAndroidClient(getApplicationContext(), serverUri, clientId);

        //设置参数
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        failedTry = 0;
        mqttConnectOptions.setAutomaticReconnect(true);
        // With a clean session the broker keeps no subscriptions across connections, which is why
        // connectComplete subscribes again every time.
        mqttConnectOptions.setCleanSession(true);
        // A null user name means the connect carries no credentials.
        mqttConnectOptions.setUserName(null);
        mqttConnectOptions.setConnectionTimeout(30); //超时时间，单位：秒
        mqttConnectOptions.setKeepAliveInterval(60); //心跳包发送间隔，单位：秒

        try {
            Log.i(TAG, "开始连接服务器");

            // connect is asynchronous; this listener hears only the outcome of this attempt, while
            // later reconnects are reported through connectComplete.
            mqttClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "connect onSuccess");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // Automatic reconnect only covers a link that was once up, so a failed
                    // first connect is tried again after 10 s.
                    Log.e(TAG, "connect onFailure ---> " + exception);
                    // The retry reuses this same listener, so each failed attempt schedules
                    // another one 10 seconds later until a connect succeeds or the client is gone.
                    final IMqttActionListener retry = this;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The field is read when the delay ends, so the retry is skipped
                                // once onDestroy has nulled the client or a connection has been
                                // made meanwhile.
                                if (mqttClient != null && !mqttClient.isConnected()) {
                                    mqttClient.connect(mqttConnectOptions, null, retry);
                                }
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 10000);
                }
            });
            mqttClient.setCallback(new MqttCallbackExtended() {
                /*回调函数的实现，有四个回调*/
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    Log.e(TAG, "reconnect ---> " + reconnect + "; serverURI--->" + serverURI);
                    // Publishes the connected client through GlobalParam so other code can reach
                    // it.
                    theGlobalParam.setMqttAndroidClient(mqttClient);

                    Log.i(TAG, "MqttClientUtil");

                    // A new util is built on every completed connection and replaces the one from
                    // the previous connection.
                    mqttClientUtil = new MqttClientUtil(dbView, dbManager,
                            theGlobalParam, theGlobalParam.getApplicationContext());

                    subscribeMqttClientTopic();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.e(TAG, "connectionLost cause ---> " + cause);
                    // Automatic reconnect keeps retrying on its own; this count only decides when
                    // to ask for a full restart.
                    failedTry++;
                    Log.i(TAG, "failedTry:" + failedTry + ";" + 10);
                    //重连次数达到上限，重启mqttServer
                    if (failedTry > 10) {
                        Log.i(TAG, "重启mqttServer");
                        if (mainActivity != null) {
                            mainActivity.restartMqttServer();
                        } else {
                            Log.i(TAG, "mainActivity is null");
                        }
                        failedTry = 0;
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    Log.i(TAG, "subscriptionTopic:" + mqttClientTopic + ";topic:" + topic);
                    // Only an exact string match with the subscribed topic is handled; messages on
                    // any other topic are logged and dropped.
                    if (topic.equals(mqttClientTopic)) {
                        Log.i(TAG, "message:" + message.toString());
                        // The payload, decoded to a string by MqttMessage.toString, is passed on
                        // for processing.
                        mqttClientUtil.init(message.toString());
                    }
                }


                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.e(TAG, "token ---> " + token);
                }
            });

        } catch (MqttException e) {
            Log.i(TAG, "连接失败");
            e.printStackTrace();
        }
    }

    /**
     * @Title: subscribeMqttClientTopic
     * @Description: 订阅主题
     * @return: void
     */
    private void subscribeMqttClientTopic() {
        // The topic is read again on every connection, so a change in GlobalParam takes effect at
        // the next connect or reconnect.
        mqttClientTopic = theGlobalParam.getMqttClientTopic();
        Log.i(TAG,"mqttClientTopic:" + mqttClientTopic);
        //订阅主题，参数：主题、服务质量
        if (mqttClient != null) {
            try {
                // QoS 0 delivers each message at most once, with no acknowledgement or redelivery.
                mqttClient.subscribe(mqttClientTopic, 0, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.e(TAG, "onSuccess ---> " + asyncActionToken);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(TAG, "onFailure ---> " + exception);
                    }
                });
            } catch (MqttException e) {
                Log.e(TAG, "subscribeToTopic is error");
                e.printStackTrace();
            }
        }


    }


    /**
     * @Title: initMqtt
     * @Description: 初始化
     */
    public void initMqtt() {
        Log.i(TAG, "mqtt service start");

        dbView = DBView.getInstance(this);
        // The cast assumes the application object is a GlobalParam; anything else throws
        // ClassCastException here.
        theGlobalParam = (GlobalParam) getApplicationContext();
        dbManager = DBManager.getInstance(this);

    }

    /**
     * @Title: setMainActivity
     * @Description: 设置mainActivity
     * @return: void
     */
    public void setMainActivity(MainActivity mainActivity) {
        Log.i(TAG, "setMainActivity");
        // connectionLost uses this reference to request restarts; while it is null, restarts are
        // only logged.
        this.mainActivity = mainActivity;
    }

    /**
     * @Title: getMainActivity
     * @Description: 获取主界面
     * @return: MainActivity
     */
    public MainActivity getMainActivity() {
        return this.mainActivity;
    }

    /**
     * @Title: setOrderFragmentActivity
     * @Description: 设置点菜界面
     * @return: void
     */
    public void setOrderFragmentActivity(OrderFragmentActivity orderFragmentActivity) {
        this.orderFragmentActivity = orderFragmentActivity;
    }

    /**
     * @Title: getOrderFragmentActivity
     * @Description: 获取点菜界面
     * @return: OrderFragmentActivity
     */
    public OrderFragmentActivity getOrderFragmentActivity() {
        return this.orderFragmentActivity;
    }

    /**
     * 开启服务
     *
     * @param intent
     * @param flags
     * @param startId
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * 销毁服务
     */
    @Override
    public void onDestroy() {
        // Disconnects, unregisters the client's Android resources, then closes it; setting the
        // field to null also stops any pending connect retry.
        if (mqttClient != null) {
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            mqttClient.unregisterResources();
            mqttClient.close();
            mqttClient = null;
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    /**
     * 解除绑定服务
     *
     * @param intent
     * @return
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * 绑定服务
     *
     * @param intent
     * @return
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Each bind gets a new binder, and every binder returns this same service instance.
        return new MqttBinder();
    }


    public class MqttBinder extends Binder {
        /**
         * 初始化并获取当前Service的实例
         *
         * @return
         */
        public mqttService getService() {
            // initMqtt runs on every getService call, so the helpers and GlobalParam are fetched
            // again each time.
            initMqtt();
            return mqttService.this;
        }
    }


}
