/*
 * Runs a socket server on port 8900 in the background and keeps the device awake with Wi-Fi on
 * while it runs. onCreate takes a Wi-Fi lock and a screen-dim wake lock, sets socketord to 1 on
 * the GlobalParam application object and starts a ZenneRiaServer. That server is given the
 * database singletons and GlobalParam and is then stored back in GlobalParam. Each start request
 * broadcasts the action "com.pelmeria.socket" with data 0 once the server exists. onDestroy
 * releases both locks.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import net.branedor.ZenneRiaServer;

public class ServerManager extends Service {
    public final static String ACTION = "com.pelmeria.zenneria.Acitivity.ServerManager";

    private static final String TAG = "ZenneriaService";

    /**
     * Callers in this package can get the running instance by binding and calling getService on
     * the returned binder.
     */
    private final IBinder mBinder = new MyBinder();
    private WifiManager.WifiLock wifiLock;

    /**
     * Static, so it is shared across instances. releaseWakeLock nulls it, which makes a second
     * release a no-op.
     */
    private static PowerManager.WakeLock wakeLock = null;

    private DBManager dbManager;
    private DBView dbView;
    private GlobalParam theGlobalParam;

    ZenneRiaServer _soServer = null;

    public ServerManager() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder {
        ServerManager getService() {
            return ServerManager.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "ZenneriaService onCreate");
        takeWifiLock();//获取wifi锁
        //通过电源管理服务获取强制cpu工作的锁
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen on, though dimmed, for as
        // long as it is held.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SMARTSRV");
        wakeLock.acquire();

        this.dbManager = DBManager.getInstance(this);
        this.dbView = DBView.getInstance(this);
        this.theGlobalParam = (GlobalParam) this.getApplicationContext();
        this.theGlobalParam.setSocketord(1);
        // Start the smart server
        _soServer = new ZenneRiaServer(8900);
        _soServer.SetDBAndGlobal(this.dbView, this.dbManager, this.theGlobalParam, null);
        _soServer.start();
        // The server is stored in GlobalParam only after start() has returned.
        this.theGlobalParam.setServer(_soServer);
    }

    /**
     * 发送socket过来的消息
     */
    private void sendMyMessage(int way) {
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.socket");
        myIntent.putExtra("data", way);
        sendBroadcast(myIntent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.v(TAG, "ZenneriaService onStart");
        handleStart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "ZenneriaService onStartCommand");
        // This override does not call super, and the default onStartCommand is what would call
        // onStart, so handleStart runs once per start request.
        handleStart();
        // If the process is killed, the system will not recreate the service until it receives a
        // new explicit start.
        return START_NOT_STICKY;
    }

    private void handleStart() {
        // _soServer is assigned in onCreate, which runs before any start callback, so after a
        // normal creation this check passes.
        if (_soServer != null) {
            sendMyMessage(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        releaseWifiLock();
    }

    // Releases the wake lock.
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void takeWifiLock() {
        if (wifiLock == null) {
            WifiManager manager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MenuWifi");
            // Without reference counting, repeated acquire calls do not stack, and a single
            // release frees the lock.
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    // Releases the wifi lock.
    private void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    public boolean isHeld() {
        // Only meaningful between onCreate and onDestroy, because releaseWifiLock sets the field
        // to null.
        return wifiLock.isHeld();
    }

}
