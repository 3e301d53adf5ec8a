/*
 * Exercises the tools screen's four cards by binding each one through the RecyclerView adapter and
 * clicking it, then checking toasts, dialogs, the shadow camera torch and the sensor listeners.
 * flash() sets up a device with the camera-flash feature, two cameras of which only "1" has a
 * flash, and camera permission granted or denied; torch() reads that camera. FlashlightUtils keeps
 * its state in static members, so it is released before and after every test. The main looper is
 * advanced with idleFor to step through the SOS flashing and to deliver dialog dismissal.
 */
package com.github.soltalia.nyp_eas.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.*;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.utils.FlashlightUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {
    /**
     * One application shared by the camera setup, permission changes and sensor lookup in this
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    /**
     * Used both to grant or deny the permission and to compare against what the screen requests.
     */
    private final String[] camera = {Manifest.permission.CAMERA};
    /**
     * Built on the first start() and reused, so card() and the permission check see the same
     * activity.
     */
    private ActivityController<ToolsActivity> controller;

    /**
     * Running the release both before and after keeps a torch or SOS run left by one test out of
     * the next.
     */
    @Before
    @After
    public void releaseFlashlight() {
        FlashlightUtils.release();
    }

    private ToolsActivity start() {
        if (controller == null) controller = Robolectric.buildActivity(ToolsActivity.class).setup();
        return controller.get();
    }

    /** Binds the card at this position as the list would. */
    private View card(int position) {
        RecyclerView list = start().findViewById(R.id.tools_recycler_view);
        // A new holder is created and bound on each call, so every card(i) returns a fresh view
        // wired with that position's click handling.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private void flash(boolean permitted) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The first camera listed has no flash unit, the second has one.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("1", withFlash);
        // The permission state decides whether the SOS card starts flashing or requests the
        // camera.
        if (permitted) shadowOf(app).grantPermissions(camera); else shadowOf(app).denyPermissions(camera);
    }

    private boolean torch() {
        // Only camera "1" has a flash, so the torch state is read from it.
        return shadowOf(cameras).getTorchMode("1");
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by this many milliseconds, running every task
        // that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listsTheFourToolsOfWhichWaterAndIodideAreComingSoon() {
        // The adapter reports exactly four tools.
        assertEquals(4, ((RecyclerView) start().findViewById(R.id.tools_recycler_view)).getAdapter().getItemCount());
        String[] titles = new String[4];
        for (int i = 0; i < 4; i++) titles[i] = ((TextView) card(i).findViewById(R.id.tool_title)).getText().toString();
        assertArrayEquals(new String[] {"Clean Drinking Water", "Potassium Iodide Dosing", "SOS Signal", "Compass"}, titles);

        // The first two cards only show a toast; they open no dialog.
        card(0).performClick();
        assertEquals("Clean drinking water guide coming soon", getTextOfLatestToast());
        card(1).performClick();
        assertEquals("Potassium Iodide dosing guide coming soon", getTextOfLatestToast());
    }

    @Test
    public void sosFlashesTheSignalUntilStopped() {
        flash(true);
        card(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(FlashlightUtils.isSosRunning());
        // Running tasks due now performs the first SOS step, which switches the torch on.
        idleFor(0);
        assertTrue(torch());
        // 200 ms later the torch is off again, so the first flash lasts no more than 200 ms.
        idleFor(200);
        assertFalse(torch());

        dialog.findViewById(R.id.btn_stop_sos).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(FlashlightUtils.isSosRunning());
        // Ten seconds after stopping, the torch is still off, so no step queued before the stop
        // turns it back on.
        idleFor(10000);
        assertFalse(torch());
    }

    @Test
    public void sosWithoutCameraPermissionAsksForIt() {
        flash(false);
        card(2).performClick();
        // With the permission denied, clicking requests exactly the camera permission and does not
        // start SOS.
        assertArrayEquals(camera, shadowOf(start()).getLastRequestedPermission().requestedPermissions);
        assertFalse(FlashlightUtils.isSosRunning());
    }

    @Test
    public void compassShowsHeadingFromTheSensorsUntilClosed() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Both sensors must be registered with the shadow manager for the compass dialog to open.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        card(3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Lying flat, with magnetic north to the device's left: it faces east.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {-20, 0, -40}).build());

        assertEquals("90\u00b0", ((TextView) dialog.findViewById(R.id.compass_degrees)).getText().toString());
        assertEquals("East", ((TextView) dialog.findViewById(R.id.compass_direction)).getText().toString());
        // The image is turned by minus the heading, within half a degree, here -90 for 90.
        assertEquals(-90f, dialog.findViewById(R.id.compass_image).getRotation(), 0.5f);

        dialog.findViewById(R.id.btn_close_compass).performClick();
        // Running the looper lets the dialog dismissal complete before its state and the listeners
        // are checked.
        idleFor(0);
        assertFalse(dialog.isShowing());
        // Closing the compass unregisters every sensor listener it had registered.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void compassWithoutSensorsSaysSo() {
        // No sensors are added here, so the compass reports them missing.
        card(3).performClick();
        assertEquals("Compass sensors not available on this device", getTextOfLatestToast());
        // The latest alert dialog is left not showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
