package com.pelmeria.zenneria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Steps the table-map tests share: taps as a user makes them, the dialog or screen the app opened. */
final class TableMapSteps {
    private TableMapSteps() {
    }

    /** A tap; the app ignores taps less than 500 ms apart, so it waits that long first. */
    static void tap(View v) throws InterruptedException {
        Thread.sleep(550);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, int id) throws InterruptedException {
        tap(a.findViewById(id));
    }

    static void tap(Dialog d, int id) throws InterruptedException {
        tap(d.findViewById(id));
    }

    /**
     * The host as Android: a receiver gets in onReceive the context that registered it (Robolectric hands
     * over the sender's ContextImpl; HttpdBroadcastRecive casts it to MainActivity).
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class OuterContext extends ShadowContextImpl {
        private static final Map<BroadcastReceiver, BroadcastReceiver> WRAPPED = new HashMap<>();
        @RealObject
        private Context real;

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            return registerReceiver(receiver, filter, 0);
        }

        @Implementation
        protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter, int flags) {
            final Context outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
            BroadcastReceiver w = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    receiver.onReceive(outer, intent);
                }
            };
            WRAPPED.put(receiver, w);
            return super.registerReceiver(w, filter, flags);
        }

        @Implementation
        protected void unregisterReceiver(BroadcastReceiver receiver) {
            BroadcastReceiver w = WRAPPED.remove(receiver);
            super.unregisterReceiver(w != null ? w : receiver);
        }
    }

    /**
     * As Android launches an activity its base context names it as outer context (Robolectric leaves the
     * application there); the activity's receivers are then registered again (pause, resume).
     */
    static void outerContext(org.robolectric.android.controller.ActivityController<? extends Activity> c) {
        ReflectionHelpers.callInstanceMethod(c.get().getBaseContext(), "setOuterContext",
                ReflectionHelpers.ClassParameter.from(Context.class, c.get()));
        c.pause().resume();
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The last screen the app asked to start since the previous call, or null. */
    static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null, i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = i;
        }
        return last;
    }

    /** Position of the grid row whose map holds key=value. */
    @SuppressWarnings("unchecked")
    static int row(AdapterView<?> list, String key, Object value) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (String.valueOf(((Map<String, Object>) a.getItem(i)).get(key)).equals(String.valueOf(value))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the table image of the named table in the table grid. */
    static void tapTable(AdapterView<?> grid, String name) throws InterruptedException {
        int pos = row(grid, "itemName", name);
        View item = grid.getAdapter().getView(pos, null, grid);
        tap(item.findViewById(R.id.ItemImage));
    }

    /** Bytes the stand-in printer at this address has received. */
    static long printed(String ip) {
        return new File(System.getProperty("zenneria.printdir", "target/printers"), ip + ".bin").length();
    }
}
