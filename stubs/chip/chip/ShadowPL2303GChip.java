/*
 * Plain stand-in for the PL2303G chip under Robolectric, not a model of its firmware: a shadow of
 * UsbDeviceConnection, registered with shadows= in src/test/resources/robolectric.properties and
 * on the test class path only. It keeps the line coding and the DTR/RTS lines that the host
 * writes, answers the UART state read with the modem lines that the far end of the cable drives
 * (all low until a test or a run sets farEndLines), and notes when the connection is closed.
 */
package chip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowPL2303GChip {

    /** What the host last wrote: SET_LINE_CODING's fields and SET_CONTROL_LINE_STATE's lines. */
    public static int baudRate, stopBits, parity, dataBits;
    public static boolean dtr, rts, closed;
    /** The modem lines (DCD 0x01, DSR 0x02, RI 0x08, CTS 0x80) that the far end drives. */
    public static int farEndLines;

    /**
     * Plugs a fresh chip, Prolific's vendor id with the given product id, into the UsbManager of a
     * host that has the USB host feature, with or without the app's permission.
     */
    public static void plug(int productId, boolean permission) {
        baudRate = stopBits = parity = dataBits = farEndLines = 0;
        dtr = rts = closed = false;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x067B, productId, 0, 0, 0,
                "Prolific", "USB-Serial", "1.0", new UsbConfiguration[0], "0", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
    }

    /**
     * The timeout and index arguments are ignored and nothing waits: only three requests are
     * answered from static fields and every other one returns -1, whereas the real
     * UsbDeviceConnection sends each request to the device and can block for up to the timeout.
     */
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
            int timeout) {
        if (closed) {
            return -1;
        }
        if (requestType == 0x21 && request == 0x20 && length == 7) {
            baudRate = (buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 | (buffer[3] & 0xFF) << 24;
            stopBits = buffer[4];
            parity = buffer[5];
            dataBits = buffer[6];
            return length;
        }
        if (requestType == 0x21 && request == 0x22) {
            dtr = (value & 0x01) != 0;
            rts = (value & 0x02) != 0;
            return 0;
        }
        if (requestType == 0xC0 && request == 0x81 && value == 0x8080 && length >= 1) {
            buffer[0] = (byte) farEndLines;
            return 1;
        }
        return -1;
    }

    @Implementation
    protected void close() {
        closed = true;
    }
}
