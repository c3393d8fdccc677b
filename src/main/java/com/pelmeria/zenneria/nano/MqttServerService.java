/*
 * Runs an embedded Moquette MQTT broker inside an Android service. onStartCommand builds an
 * in-memory configuration, points its persistent store at a file on external storage and starts
 * the broker, and onDestroy stops it. onBind returns null, so the service can only be started, not
 * bound.
 */
package com.pelmeria.zenneria.nano;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import io.moquette.server.Server;
import io.moquette.server.config.MemoryConfig;

import java.io.IOException;
import java.util.Properties;

public class MqttServerService extends Service {
    private static final String TAG = "MqttServerService";
    private Server mqttServer;

    public MqttServerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG,"MqttServerService onBind");
        return null;
    }

    public void onCreate() {
        Log.i(TAG,"MqttServerService onCreate");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG,"MqttServerService onStartCommand");

        Log.i(TAG,"Start mqtt server");
        try {

            Log.i(TAG,"mqttServer 0");

            mqttServer = new Server();
            Log.i(TAG, "mqttServer 1");
            // Starts from empty Properties, so every setting other than persistent_store keeps
            // Moquette's default.
            MemoryConfig memoryConfig = new MemoryConfig(new Properties());
            Log.i(TAG, "mqttServer 2");
            // loading store_path and handlers in context
            String MemoryTmpFilePath = Environment.getExternalStorageDirectory() + "/posimage/moquette_store.mapdb";
            Log.i(TAG, "MemoryTmpFilePath:" + MemoryTmpFilePath);
            // The store file lives under external storage. Any failure while starting is logged
            // and swallowed, and the method still returns normally.
            memoryConfig.setProperty("persistent_store",MemoryTmpFilePath);
            Log.i(TAG, "mqttServer 3");

            mqttServer.startServer(memoryConfig);
            Log.i(TAG, "mqttServer 4");

            // The numbered log lines above mark how far startup got when reading the log.
            Log.i(TAG,"mqttServer:" + (mqttServer == null ? "null" : "not null"));
            Log.d(TAG, "Server Started");
        } catch (IOException e) {
            Log.i(TAG,"start mqtt server error");
            e.printStackTrace();
        }catch (Exception e){
            Log.i(TAG,"start mqtt server error2");
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        Log.i(TAG,"MqttServerService onDestroy");
        super.onDestroy();
        // Stops the broker created in onStartCommand; mqttServer is set only there, so
        // onStartCommand must have run first.
        this.mqttServer.stopServer();
    }
}
