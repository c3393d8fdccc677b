// Stand-in for the thermal printer SDK's com.printer.sdk.serial.SerialPort (only tested with instanceof).
package com.printer.sdk.serial;

import com.printer.sdk.BasePrinterPort;

public abstract class SerialPort extends BasePrinterPort {
    protected SerialPort() {
        super(null);
    }
}
