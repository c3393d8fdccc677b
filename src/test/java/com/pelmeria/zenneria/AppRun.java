package com.pelmeria.zenneria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.os.IBinder;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.zenneria.Acitivity.HomeAnimationActivity;
import com.pelmeria.zenneria.Acitivity.DeviceOrderService;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.PrintService;
import com.pelmeria.zenneria.nano.MqttServerService;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.zenneria.util.mqttService;

import org.eclipse.paho.android.service.MqttService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Runs the app as it starts: stand-ins on this machine, launcher, login, data load, table map. */
public final class AppRun {
    public static final String ID = "demo", PASSWORD = "demo1234";

    private AppRun() {
    }

    /** Starts the backend and printer stand-ins once per JVM and points the app's URL settings at them. */
    public static synchronized void standIns() throws Exception {
        if (System.getProperty("zenneria.root") != null) {
            return;
        }
        String data = System.getProperty("zenneria.data", "stubs/standin/demo-restaurant.json");
        int port = standin.BackendServer.start(Integer.getInteger("zenneria.backendport", 0), data).getAddress().getPort();
        standin.PrinterServer.start(data, System.getProperty("zenneria.printdir", "target/printers"), 9100);
        String root = "http://127.0.0.1:" + port + "/";
        System.setProperty("zenneria.takeawayroot", root + "takeaway/");
        System.setProperty("zenneria.logroot", root + "log/");
        System.setProperty("zenneria.recordroot", root + "api/");
        System.setProperty("zenneria.root", root);
    }

    /** Has the stand-ins answer from a copy of the demo data, beside the printer files, that edit changes (given its replies). */
    public static void demoCopy(String name, Consumer<JsonObject> edit) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("zenneria.data",
                "stubs/standin/demo-restaurant.json")))).getAsJsonObject();
        edit.accept(data.getAsJsonObject("replies"));
        String dir = System.getProperty("zenneria.printdir", "target/printers");
        Files.createDirectories(Path.of(dir));
        File copy = new File(dir, "../" + name);
        Files.writeString(copy.toPath(), data.toString());
        System.setProperty("zenneria.data", copy.getPath());
    }

    /** Runs the main looper, with the clock, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /** The activity the app started last, built and resumed like the system would. */
    public static <T extends Activity> ActivityController<T> next(Class<T> type, long millis) throws InterruptedException {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] found = new Intent[1];
        boolean ok = idleUntil(() -> {
            Intent i;
            while ((i = app.getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, millis);
        if (!ok) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]);
        if (type == MainActivity.class) {
            hostServices(controller);
        } else {
            controller.create();
        }
        return controller.start().postCreate(null).resume().visible();
    }

    /**
     * Robolectric creates no service on bindService: the host creates the services the table map binds and
     * hands their binders on, as Android does, and creates and starts the MQTT broker service it starts.
     * DeviceOrderService's onBind gives null, so Android creates
     * and binds it but never connects it: it is created once the table map has bound it.
     */
    static void hostServices(ActivityController<?> main) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : java.util.Arrays.asList(PrintService.class, httpdService.class, MqttService.class,
                mqttService.class)) {
            Intent intent = new Intent(app, type);
            IBinder binder = createService(type, intent).onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        }
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DeviceOrderService.class));
        main.create();
        Intent intent = new Intent(app, DeviceOrderService.class);
        createService(DeviceOrderService.class, intent).onBind(intent);
        // a service the table map starts is created and started
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(MqttServerService.class.getName())) {
                createService(MqttServerService.class, intent).onStartCommand(intent, 0, 1);
            }
        }
    }

    private static Service createService(Class<? extends Service> type, Intent intent) {
        Service service = Robolectric.buildService(type, intent).get();
        service.onCreate();
        return service;
    }

    /** The tablet's Wi-Fi as the host gives it: connected, with this machine's loopback address. */
    public static void wifi() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
    }

    /** Launcher, splash, login with the given password; returns the login screen. */
    public static ActivityController<? extends Activity> toLogin(String password) throws Exception {
        standIns();
        wifi();
        Robolectric.buildActivity(HomeAnimationActivity.class).setup();
        ActivityController<? extends Activity> login = next(com.pelmeria.zenneria.Acitivity.LoginActivity.class, 10000);
        Activity a = login.get();
        ((EditText) a.findViewById(R.id.d_login_id)).setText(ID);
        ((EditText) a.findViewById(R.id.d_login_password)).setText(password);
        a.findViewById(R.id.d_login_btn).performClick();
        return login;
    }

    /** From the launcher to the table map, logged in with the demo account. */
    public static ActivityController<MainActivity> toMain() throws Exception {
        toLogin(PASSWORD);
        next(com.pelmeria.zenneria.Acitivity.Synclocaldata.class, 20000);
        return next(MainActivity.class, 60000);
    }
}
