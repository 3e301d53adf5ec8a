package com.github.soltalia.nyp_eas.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.Log;

/**
 * All state is static, so one torch and one SOS loop exist per process. initialize must return
 * true before the other methods do anything.
 */
public class FlashlightUtils {
    private static final String TAG = "FlashlightUtils";
    private static CameraManager cameraManager;
    private static String cameraId;
    private static boolean isFlashOn = false;
    private static boolean isSosRunning = false;
    private static Handler handler;
    private static Runnable sosRunnable;
    
    // SOS morse code timings in milliseconds
    private static final int DOT_DURATION = 200;
    /**
     * Cycle length is 1600 ms for the first S, 2800 ms for O and 2400 ms for the last S (which
     * ends on WORD_GAP), 6800 ms in all.
     */
    private static final int DASH_DURATION = DOT_DURATION * 3;
    private static final int ELEMENT_GAP = DOT_DURATION;
    private static final int LETTER_GAP = DOT_DURATION * 3;
    private static final int WORD_GAP = DOT_DURATION * 7;
    
    /**
     * Initialize the flashlight functionality
     * @param context application context
     * @return true if flashlight is available, false otherwise
     */
    public static boolean initialize(Context context) {
        // Check if device has flashlight
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Log.e(TAG, "Device doesn't have a camera flash");
            return false;
        }
        
        try {
            // Get camera manager and first camera ID that has a flash
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                // Uses the first camera in the list that has a flash unit; with none, this
                // returns false.
                cameraId = null;
                for (String id : cameraManager.getCameraIdList()) {
                    if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        cameraId = id;
                        break;
                    }
                }
                if (cameraId == null) {
                    Log.e(TAG, "No camera with a flash unit");
                    return false;
                }
                // Binds to the calling thread's looper, so SOS steps run on that thread. A thread
                // without a looper throws here, and this returns false.
                handler = new Handler();
                return true;
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Camera access exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Error initializing flashlight: " + e.getMessage());
        }
        
        return false;
    }
    
    /**
     * Toggle flashlight on/off
     * @param on true to turn on, false to turn off
     */
    public static void setFlashlight(boolean on) {
        // Before initialize succeeds, or after release, this only logs.
        if (cameraManager == null || cameraId == null) {
            Log.e(TAG, "Flashlight not initialized");
            return;
        }
        
        try {
            cameraManager.setTorchMode(cameraId, on);
            // Updated only after setTorchMode succeeds.
            isFlashOn = on;
        } catch (CameraAccessException e) {
            Log.e(TAG, "Error setting flashlight: " + e.getMessage());
        }
    }
    
    /**
     * Start the SOS morse code signal with flashlight
     */
    public static void startSosSignal() {
        // Ignoring repeat calls keeps a single runnable chain posting to the handler.
        if (isSosRunning) {
            return; // Already running
        }
        
        // Assumes initialize returned true, because handler is used below without a null check.
        isSosRunning = true;
        sosRunnable = new Runnable() {
            // Steps 0-17 alternate: even steps light the torch for a dot or dash, odd steps keep
            // it dark for the following gap. Step 18 restarts the cycle.
            private int step = 0;
            private final int totalSteps = 21; // SOS = ... --- ... (3 dots + 3 dashes + 3 dots)
            
            @Override
            public void run() {
                // Ends the chain and darkens the torch if a step still runs after stopSosSignal.
                if (!isSosRunning) {
                    setFlashlight(false);
                    return;
                }
                
                // SOS pattern: ... --- ...
                switch (step) {
                    // S (dot dot dot)
                    case 0: setFlashlight(true); handler.postDelayed(this, DOT_DURATION); break;
                    case 1: setFlashlight(false); handler.postDelayed(this, ELEMENT_GAP); break;
                    case 2: setFlashlight(true); handler.postDelayed(this, DOT_DURATION); break;
                    case 3: setFlashlight(false); handler.postDelayed(this, ELEMENT_GAP); break;
                    case 4: setFlashlight(true); handler.postDelayed(this, DOT_DURATION); break;
                    case 5: setFlashlight(false); handler.postDelayed(this, LETTER_GAP); break;
                    
                    // O (dash dash dash)
                    case 6: setFlashlight(true); handler.postDelayed(this, DASH_DURATION); break;
                    case 7: setFlashlight(false); handler.postDelayed(this, ELEMENT_GAP); break;
                    case 8: setFlashlight(true); handler.postDelayed(this, DASH_DURATION); break;
                    case 9: setFlashlight(false); handler.postDelayed(this, ELEMENT_GAP); break;
                    case 10: setFlashlight(true); handler.postDelayed(this, DASH_DURATION); break;
                    case 11: setFlashlight(false); handler.postDelayed(this, LETTER_GAP); break;
                    
                    // S (dot dot dot)
                    case 12: setFlashlight(true); handler.postDelayed(this, DOT_DURATION); break;
                    case 13: setFlashlight(false); handler.postDelayed(this, ELEMENT_GAP); break;
                    case 14: setFlashlight(true); handler.postDelayed(this, DOT_DURATION); break;
                    case 15: setFlashlight(false); handler.postDelayed(this, ELEMENT_GAP); break;
                    case 16: setFlashlight(true); handler.postDelayed(this, DOT_DURATION); break;
                    case 17: setFlashlight(false); handler.postDelayed(this, WORD_GAP); break;
                    
                    // Set to -1 so the increment below brings it back to 0 before the immediate
                    // repost.
                    default:
                        // Reset to the beginning of the pattern and repeat
                        step = -1;
                        handler.postDelayed(this, 0);
                        break;
                }
                // Runs after every case, including the restart.
                step++;
            }
        };
        
        // Start the sequence
        handler.post(sosRunnable);
    }
    
    /**
     * Stop the SOS morse code signal
     */
    public static void stopSosSignal() {
        // removeCallbacks drops the pending step, and the cleared flag stops any step that still
        // runs.
        isSosRunning = false;
        if (handler != null && sosRunnable != null) {
            handler.removeCallbacks(sosRunnable);
        }
        setFlashlight(false);
    }
    
    /**
     * Check if SOS signal is currently running
     * @return true if SOS signal is running, false otherwise
     */
    public static boolean isSosRunning() {
        return isSosRunning;
    }
    
    /**
     * Clean up resources
     */
    public static void release() {
        // Stops first, while handler and sosRunnable are still set, so pending steps are removed
        // before the fields are nulled.
        stopSosSignal();
        cameraManager = null;
        cameraId = null;
        // After release, initialize must be called again before any flashlight use.
        handler = null;
        sosRunnable = null;
    }
}
