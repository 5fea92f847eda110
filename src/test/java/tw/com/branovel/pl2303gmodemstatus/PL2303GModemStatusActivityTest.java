/*
 * Drives PL2303GModemStatusActivity under Robolectric, with ShadowPL2303GChip in place of the USB
 * connection, so each test can plug a chip, click views and then read both the screen and what the
 * host wrote to the chip. Tests that need a device call ShadowPL2303GChip.plug before launch,
 * because plug also turns on the USB host feature and clears the chip's static fields left by
 * earlier tests. Tests that skip plug run on a host without that feature. launchOpened adds the
 * Open click that the line-coding, DTR/RTS, modem-status and destroy tests depend on.
 */
package tw.com.branovel.pl2303gmodemstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;
import chip.ShadowPL2303GChip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PL2303GModemStatusActivityTest {

    /**
     * Product id of the plugged chip: it is in the driver's list of supported ids, while 0x2303
     * below is not.
     */
    private static final int PL2303G = 0x23A3;

    /**
     * Kept beyond setup so destroyClosesTheConnection can drive the lifecycle further.
     */
    private ActivityController<PL2303GModemStatusActivity> controller;
    private PL2303GModemStatusActivity activity;

    private void launch() {
        // setup() runs create, start and resume, so any toast the activity shows on resume has
        // already appeared when this returns.
        controller = Robolectric.buildActivity(PL2303GModemStatusActivity.class).setup();
        activity = controller.get();
    }

    private void launchOpened() {
        ShadowPL2303GChip.plug(PL2303G, true);
        launch();
        activity.findViewById(R.id.btnOpen).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Compares drawable resource ids rather than bitmaps, so the indicator checks match
        // against R.drawable.ic_on or ic_off1.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsControlsWithIndicatorsOff() {
        ShadowPL2303GChip.plug(PL2303G, true);
        launch();
        assertEquals("Open", text(R.id.btnOpen));
        assertEquals("DTR ON", text(R.id.radioDTR_ON));
        assertEquals("DTR OFF", text(R.id.radioDTR_Off));
        assertEquals("RTS ON", text(R.id.radioRTS_ON));
        assertEquals("RTS OFF", text(R.id.radioRTS_Off));
        assertEquals("Get Modem Status", text(R.id.btnGetModemStatus));
        // Joins the four labels with spaces so one assert checks their texts and their order.
        assertEquals("CTS DCD DSR RI", text(R.id.textView1) + " " + text(R.id.textView2) + " "
                + text(R.id.textView3) + " " + text(R.id.textView4));
        for (int id : new int[] {R.id.imageCTS, R.id.imageDCD, R.id.imageDSR, R.id.imageRI}) {
            assertEquals(R.drawable.ic_off1, image(id));
        }
        assertEquals("", text(R.id.mTvResponse));
    }

    @Test
    public void launchWithoutUsbHostSaysNoSupport() {
        // No plug, so the USB host feature stays off.
        launch();
        assertEquals("No Support USB host API", ShadowToast.getTextOfLatestToast());
        assertEquals("No Support USB host API", text(R.id.mTvResponse));
    }

    @Test
    public void resumeToastsNoDeviceOrAttached() {
        // Turns on host support without plugging a chip, so the device list is empty on the first
        // launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        launch();
        assertEquals("no more devices found", ShadowToast.getTextOfLatestToast());

        ShadowPL2303GChip.plug(PL2303G, true);
        // A second launch builds a fresh activity that now finds the plugged chip.
        launch();
        assertEquals("attached", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openConnectsAt115200Baud8N1() {
        launchOpened();
        assertEquals("connected", text(R.id.mTvResponse));
        // The shadow rebuilds this from the four little-endian bytes of the line coding; a
        // stop-bits code of 0 means one stop bit and a parity code of 0 means none.
        assertEquals(115200, ShadowPL2303GChip.baudRate);
        assertEquals(0, ShadowPL2303GChip.stopBits);
        assertEquals(0, ShadowPL2303GChip.parity);
        assertEquals(8, ShadowPL2303GChip.dataBits);
    }

    @Test
    public void openFailsWithoutPermissionOrOnAnOlderChip() {
        // Without permission the driver refuses before opening the device.
        ShadowPL2303GChip.plug(PL2303G, false);
        launch();
        activity.findViewById(R.id.btnOpen).performClick();
        assertEquals("cannot open, maybe no permission", text(R.id.mTvResponse));

        // 0x2303 fails the supported-chip check, so no line coding is ever sent and baudRate keeps
        // the 0 that plug set.
        ShadowPL2303GChip.plug(0x2303, true);
        launch();
        activity.findViewById(R.id.btnOpen).performClick();
        assertEquals("cannot open, maybe this chip has no support, please use PL2303G chip", text(R.id.mTvResponse));
        assertEquals(0, ShadowPL2303GChip.baudRate);
    }

    @Test
    public void openWithoutUsbHostRebuildsTheDriverAndFindsNothing() {
        // No plug here, so the Open click finds no device.
        launch();
        activity.findViewById(R.id.btnOpen).performClick();
        assertEquals("no more devices found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dtrFollowsTheRadios() {
        launchOpened();
        activity.findViewById(R.id.radioDTR_ON).performClick();
        assertTrue(ShadowPL2303GChip.dtr);
        assertEquals("DTR ON", text(R.id.mTvResponse));
        activity.findViewById(R.id.radioDTR_Off).performClick();
        assertFalse(ShadowPL2303GChip.dtr);
        assertEquals("DTR OFF", text(R.id.mTvResponse));
    }

    @Test
    public void rtsFollowsTheRadios() {
        launchOpened();
        activity.findViewById(R.id.radioRTS_ON).performClick();
        assertTrue(ShadowPL2303GChip.rts);
        assertEquals("RTS ON", text(R.id.mTvResponse));
        activity.findViewById(R.id.radioRTS_Off).performClick();
        assertFalse(ShadowPL2303GChip.rts);
        assertEquals("RTS OFF", text(R.id.mTvResponse));
    }

    @Test
    public void modemStatusShowsEachLine() {
        launchOpened();
        // 0x82 is CTS (0x80) plus DSR (0x02), so those two show on, while DCD (0x01) and RI (0x08)
        // show off.
        ShadowPL2303GChip.farEndLines = 0x82;
        activity.findViewById(R.id.btnGetModemStatus).performClick();
        assertEquals(R.drawable.ic_on, image(R.id.imageCTS));
        assertEquals(R.drawable.ic_off1, image(R.id.imageDCD));
        assertEquals(R.drawable.ic_on, image(R.id.imageDSR));
        assertEquals(R.drawable.ic_off1, image(R.id.imageRI));
        String response = text(R.id.mTvResponse);
        for (String line : new String[] {"CTS_ON", "DCD_Off", "DSR_ON", "RI_Off"}) {
            // Passing the response as the message shows the whole text when a line is missing.
            assertTrue(response, response.contains("PL2303G_" + line));
        }

        // 0x09 is DCD (0x01) plus RI (0x08), the exact complement of the first case, so every
        // indicator must flip.
        ShadowPL2303GChip.farEndLines = 0x09;
        activity.findViewById(R.id.btnGetModemStatus).performClick();
        assertEquals(R.drawable.ic_off1, image(R.id.imageCTS));
        assertEquals(R.drawable.ic_on, image(R.id.imageDCD));
        assertEquals(R.drawable.ic_off1, image(R.id.imageDSR));
        assertEquals(R.drawable.ic_on, image(R.id.imageRI));
    }

    @Test
    public void optionsMenuShowsSettingsAndHandlesIt() {
        launch();
        // A detached menu lets the test call onCreateOptionsMenu directly and inspect what it
        // adds.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }

    @Test
    public void destroyClosesTheConnection() {
        launchOpened();
        // Destroy is reached only through pause and stop, in that order; closed is set by the
        // shadow's close.
        controller.pause().stop().destroy();
        assertTrue(ShadowPL2303GChip.closed);
    }
}
