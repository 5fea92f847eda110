/*
 * Replacement for the chip maker's PL2303G driver library, which can't be had here. It holds only
 * the members that PL2303GModemStatusActivity calls and does their work over Android's USB host
 * API: it finds a Prolific device, asks for permission with the app's action, sets the line coding
 * and the DTR/RTS lines with CDC-style control transfers, and reads the chip's UART state byte.
 */
package tw.com.meldaren.driver.pl2303g;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class PL2303GDriver {

    public enum BaudRate {
        B9600(9600), B115200(115200);

        final int rate;

        BaudRate(int rate) {
            this.rate = rate;
        }
    }

    private static final int PROLIFIC_VENDOR_ID = 0x067B;
    private static final int[] PL2303G_PRODUCT_IDS = {0x23A3, 0x23B3, 0x23C3, 0x23D3, 0x23E3, 0x23F3};
    private static final int CLASS_OUT = 0x21, VENDOR_IN = 0xC0;
    private static final int SET_LINE_CODING = 0x20, SET_CONTROL_LINE_STATE = 0x22;
    /** Vendor read request and the register that holds the UART state byte. */
    private static final int VENDOR_READ = 0x81, UART_STATE_REGISTER = 0x8080;
    private static final int DTR = 0x01, RTS = 0x02;
    private static final int TIMEOUT_MS = 100;

    private final UsbManager mUsbManager;
    private final Context mContext;
    private final String mAction;
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private int mControlLines;

    public PL2303GDriver(UsbManager usbManager, Context context, String action) {
        mUsbManager = usbManager;
        mContext = context;
        mAction = action;
    }

    public boolean PL2303USBFeatureSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** Keeps the first Prolific device attached, asking for permission where the app lacks it. */
    public boolean enumerate() {
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (device.getVendorId() == PROLIFIC_VENDOR_ID) {
                mDevice = device;
                if (!mUsbManager.hasPermission(device)) {
                    mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0,
                            new Intent(mAction), PendingIntent.FLAG_IMMUTABLE));
                }
                return true;
            }
        }
        return false;
    }

    public boolean isConnected() {
        return mDevice != null;
    }

    public boolean PL2303Device_IsHasPermission() {
        return mDevice != null && mUsbManager.hasPermission(mDevice);
    }

    public boolean PL2303Device_IsSupportChip() {
        if (mDevice == null) {
            return false;
        }
        for (int productId : PL2303G_PRODUCT_IDS) {
            if (mDevice.getProductId() == productId) {
                return true;
            }
        }
        return false;
    }

    /** Opens the device and sets the rate with 1 stop bit, no parity and 8 data bits. */
    public boolean InitByBaudRate(BaudRate baudRate) {
        if (!PL2303Device_IsHasPermission() || !PL2303Device_IsSupportChip()) {
            return false;
        }
        if (mConnection == null) {
            mConnection = mUsbManager.openDevice(mDevice);
            if (mConnection == null) {
                return false;
            }
        }
        int rate = baudRate.rate;
        byte[] lineCoding = {(byte) rate, (byte) (rate >> 8), (byte) (rate >> 16), (byte) (rate >> 24), 0, 0, 8};
        return mConnection.controlTransfer(CLASS_OUT, SET_LINE_CODING, 0, 0, lineCoding, lineCoding.length,
                TIMEOUT_MS) == lineCoding.length;
    }

    public int setDTR(boolean on) {
        return setControlLine(DTR, on);
    }

    public int setRTS(boolean on) {
        return setControlLine(RTS, on);
    }

    private int setControlLine(int line, boolean on) {
        if (mConnection == null) {
            return -1;
        }
        mControlLines = on ? mControlLines | line : mControlLines & ~line;
        return mConnection.controlTransfer(CLASS_OUT, SET_CONTROL_LINE_STATE, mControlLines, 0, null, 0, TIMEOUT_MS);
    }

    /** Returns {result, status}: result is negative when the read fails, status holds the modem bits. */
    public int[] PL2303G_GetCommModemStatus() {
        byte[] state = new byte[1];
        int result = mConnection == null ? -1
                : mConnection.controlTransfer(VENDOR_IN, VENDOR_READ, UART_STATE_REGISTER, 0, state, 1, TIMEOUT_MS);
        return new int[] {result < 1 ? -1 : result, state[0] & 0xFF};
    }

    public void end() {
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        mDevice = null;
    }
}
