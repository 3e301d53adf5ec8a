package com.github.soltalia.nyp_eas.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Test utility to demonstrate ServiceUtils functionality
 * This can be used during development to test service management
 */
public class ServiceTestUtils {
    private static final String TAG = "ServiceTestUtils";
    
    /**
     * Test the smart service starting functionality
     */
    public static void demonstrateServiceManagement(Context context) {
        // Runs synchronously. Step 4 repeats the start to show that services already running are
        // skipped.
        Log.d(TAG, "=== Service Management Demonstration ===");
        
        // 1. Check current status
        Log.d(TAG, "1. Initial service status:");
        ServiceUtils.getServiceStatusReport(context);
        
        // 2. Start services (smart start)
        Log.d(TAG, "2. Starting services (smart start):");
        ServiceUtils.StartAppServices(context);
        
        // 3. Check status again
        Log.d(TAG, "3. Service status after start attempt:");
        ServiceUtils.getServiceStatusReport(context);
        
        // 4. Start again (should skip if already running)
        Log.d(TAG, "4. Attempting to start services again (should skip):");
        ServiceUtils.StartAppServices(context);
        
        // 5. Final status
        Log.d(TAG, "5. Final service status:");
        ServiceUtils.getServiceStatusReport(context);
        
        Log.d(TAG, "=== Demonstration Complete ===");
    }
    
    /**
     * Test force restart functionality
     */
    public static void testForceRestart(Context context) {
        Log.d(TAG, "=== Force Restart Test ===");
        
        Log.d(TAG, "Status before force restart:");
        ServiceUtils.getServiceStatusReport(context);
        
        Log.d(TAG, "Performing force restart...");
        ServiceUtils.ForceRestartAppServices(context);
        
        // Small delay to allow services to restart
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper 3000 ms later, so the "Complete" line below is logged before
        // the post-restart status.
        handler.postDelayed(() -> {
            Log.d(TAG, "Status after force restart:");
            ServiceUtils.getServiceStatusReport(context);
        }, 3000); // 3 second delay
        
        Log.d(TAG, "=== Force Restart Test Complete ===");
    }
    
    /**
     * Test individual service checking
     */
    public static void testIndividualServiceChecking(Context context) {
        Log.d(TAG, "=== Individual Service Checking Test ===");
        
        // Results are only logged, so this test never changes service state.
        boolean isTelegramPushRunning = ServiceUtils.isTelegramPushServiceRunning(context);
        boolean areAllRunning = ServiceUtils.areAllServicesRunning(context);
        
        Log.d(TAG, "TelegramPushReceiverService running: " + isTelegramPushRunning);
        Log.d(TAG, "All services running: " + areAllRunning);
        
        Log.d(TAG, "=== Individual Service Checking Test Complete ===");
    }
    
    /**
     * Comprehensive test combining all functionality
     */
    public static void runComprehensiveTest(Context context) {
        // The demonstration runs at once. Both delays below count from this moment, so the
        // individual check runs at 2 s, the force restart at 4 s, and its final report at about 7
        // s.
        Log.d(TAG, "=== COMPREHENSIVE SERVICE UTILS TEST ===");
        
        // Test demonstration first
        demonstrateServiceManagement(context);
        
        // Small delay between tests
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            testIndividualServiceChecking(context);
        }, 2000); // 2 second delay
        
        handler.postDelayed(() -> {
            testForceRestart(context);
        }, 4000); // 4 second delay
        
        // Logged before either delayed test has run. The context stays held by the posted lambdas
        // until they execute.
        Log.d(TAG, "=== COMPREHENSIVE TEST INITIATED ===");
    }
}
