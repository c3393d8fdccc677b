// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.discovery.DeviceInfo (the stand-in Discovery reports none).
package com.epson.epos2.discovery;

public class DeviceInfo {
    private String deviceName;
    private String target;

    public String getDeviceName() {
        return deviceName;
    }

    /** Connection target, e.g. "TCP:192.0.2.5". */
    public String getTarget() {
        return target;
    }
}
