// Stand-in for the Epson ePOS2 SDK's com.epson.epos2.discovery.FilterOption; the stand-in Discovery reads none of it.
package com.epson.epos2.discovery;

public class FilterOption {
    public void setPortType(int portType) {
    }

    public void setBroadcast(String broadcast) {
    }

    public void setDeviceModel(int deviceModel) {
    }

    public void setDeviceType(int deviceType) {
    }
}
