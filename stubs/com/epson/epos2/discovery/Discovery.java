// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.discovery.Discovery: sends no broadcast, so it finds no printer.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

public class Discovery {
    public static void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
    }

    public static void stop() throws Epos2Exception {
    }
}
