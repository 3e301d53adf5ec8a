package com.github.soltalia.nyp_eas.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.adapters.ToolsAdapter;
import com.github.soltalia.nyp_eas.models.ToolItem;
import com.github.soltalia.nyp_eas.utils.CompassUtils;
import com.github.soltalia.nyp_eas.utils.FlashlightUtils;
import com.github.soltalia.nyp_eas.utils.NavigationUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing the emergency tools. It receives taps from ToolsAdapter and heading updates from
 * CompassUtils. Both dialogs stop their hardware work in dismiss listeners, so every way a dialog
 * closes (button, onPause, failed start) also ends the signal or sensor.
 */
public class ToolsActivity extends AppCompatActivity implements
        ToolsAdapter.OnToolClickListener, CompassUtils.CompassUpdateListener {

    private static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    private static final int SENSOR_PERMISSION_REQUEST_CODE = 101;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private ToolsAdapter adapter;
    private List<ToolItem> toolItems;
    private AlertDialog sosDialog;
    /**
     * Starts false. It becomes true only after the device reports a camera flash, camera
     * permission is held and FlashlightUtils.initialize returns true.
     */
    private boolean flashlightAvailable = false;

    // Compass related fields
    private AlertDialog compassDialog;
    private CompassUtils compassUtils;
    /**
     * These hold the views of the most recently built compass dialog and stay null until the first
     * one is shown.
     */
    private ImageView compassImage;
    private TextView compassDegrees;
    private TextView compassDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        // Set the title for this activity
        setTitle("Emergency Tools");

        // Initialize views
        recyclerView = findViewById(R.id.tools_recycler_view);
        emptyView = findViewById(R.id.empty_view);

        // Set up navigation
        initializeBottomNavigation();

        // Initialize the FlashlightUtils
        checkFlashlightAvailability();

        // Initialize compass utils
        compassUtils = new CompassUtils(this);

        // Set up RecyclerView
        setupRecyclerView();

        // Load tool items
        loadToolItems();
    }

    /**
     * Without camera permission the flag is left false, and initialization waits until the SOS
     * tool is tapped with permission granted.
     */
    private void checkFlashlightAvailability() {
        // Check if device has a camera with flash
        flashlightAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (flashlightAvailable) {
            // Check camera permission and initialize flashlight if available
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Permission will be requested when user tries to use flashlight
                flashlightAvailable = false;
            } else {
                // Try to initialize the flashlight
                flashlightAvailable = FlashlightUtils.initialize(this);
            }
        }
    }

    private void initializeBottomNavigation() {
        // setSelectedItemId at the end fires this listener. The nav_tools branch returns true
        // without navigating, so selecting the current tab does not relaunch this screen.
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);

        // Set up navigation item selection listener
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                int currentPosition = NavigationUtils.getPositionForActivity(ToolsActivity.class);

                if (itemId == R.id.nav_home) {
                    NavigationUtils.navigateWithAnimation(
                            ToolsActivity.this,
                            MainActivity.class,
                            currentPosition,
                            NavigationUtils.POSITION_HOME);
                    return true;
                } else if (itemId == R.id.nav_tips) {
                    NavigationUtils.navigateWithAnimation(
                            ToolsActivity.this,
                            PreppingTipsActivity.class,
                            currentPosition,
                            NavigationUtils.POSITION_TIPS);
                    return true;
                } else if (itemId == R.id.nav_faq) {
                    NavigationUtils.navigateWithAnimation(
                            ToolsActivity.this,
                            FAQActivity.class,
                            currentPosition,
                            NavigationUtils.POSITION_FAQ);
                    return true;
                } else if (itemId == R.id.nav_tools) {
                    // Already on Tools screen
                    return true;
                } else if (itemId == R.id.nav_settings) {
                    NavigationUtils.navigateWithAnimation(
                            ToolsActivity.this,
                            SettingsActivity.class,
                            currentPosition,
                            NavigationUtils.POSITION_SETTINGS);
                    return true;
                }

                // Unknown menu ids return false, so the item is not shown as selected.
                return false;
            }
        });

        // Select the Tools item in the navigation
        bottomNavigationView.setSelectedItemId(R.id.nav_tools);
    }

    private void setupRecyclerView() {
        // Set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adapter changes do not alter the RecyclerView's own size, so they do not trigger a
        // relayout of it.
        recyclerView.setHasFixedSize(true);

        // Initialize list
        toolItems = new ArrayList<>();

        // Initialize adapter
        adapter = new ToolsAdapter(this, toolItems, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The last ToolItem argument is the action key and must equal a case label in onToolClick. An
     * unmatched key falls to the default toast showing the title.
     */
    private void loadToolItems() {
        // Add tools to the list
        toolItems.add(new ToolItem(
                1,
                "Clean Drinking Water",
                "A guide to purifying water to make it safe to drink",
                R.drawable.ic_drinking_water_tool,
                "cleandrinkingwater"
        ));

        toolItems.add(new ToolItem(
                2,
                "Potassium Iodide Dosing",
                "How much Potassium Iodide should you take?",
                R.drawable.ic_iodide,
                "iodidedosing"
        ));

        toolItems.add(new ToolItem(
                3,
                "SOS Signal",
                "Send an SOS signal using your phone's flash",
                R.drawable.ic_sos,
                "soslight"
        ));

        toolItems.add(new ToolItem(
                4,
                "Compass",
                "Find your way with a digital compass",
                R.drawable.ic_compass,
                "compass"
        ));

        // Notify adapter of data change
        adapter.notifyDataSetChanged();

        // Visibility logic
        if (toolItems.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onToolClick(ToolItem tool) {
        // Handle different tool actions
        String action = tool.getAction();

        // Switching on a String throws NullPointerException if getAction returns null.
        switch (action) {
            case "iodidedosing":
                // TODO: Implement Iodide Dosing tool
                Toast.makeText(this, "Potassium Iodide dosing guide coming soon",
                        Toast.LENGTH_SHORT).show();
                break;

            case "cleandrinkingwater":
                // TODO: Implement Clean Drinking Water tool
                Toast.makeText(this, "Clean drinking water guide coming soon",
                        Toast.LENGTH_SHORT).show();
                break;

            case "soslight":
                // Check for camera permission first
                checkAndRequestCameraPermission(() -> {
                    if (flashlightAvailable) {
                        showSosDialog();
                    } else {
                        Toast.makeText(this, "Flashlight not available on this device",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case "compass":
                // Show compass dialog
                showCompassDialog();
                break;

            default:
                // Generic action for other tools
                Toast.makeText(this, "Selected: " + tool.getTitle(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Checks if camera permission is granted and requests it if needed
     * @param onPermissionGranted Runnable to execute if permission is granted
     */
    private void checkAndRequestCameraPermission(Runnable onPermissionGranted) {
        // Without permission only the request is sent and the callback is dropped. The result
        // handler initializes the flashlight but does not open the SOS dialog, so the tool must be
        // tapped again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            // Permission already granted, now check if we need to initialize flashlight
            if (!flashlightAvailable) {
                // Retried here because the flag stays false when permission was missing in
                // onCreate or was granted since.
                flashlightAvailable = FlashlightUtils.initialize(this);
            }
            onPermissionGranted.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before indexing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, initialize flashlight
                flashlightAvailable = FlashlightUtils.initialize(this);
                Toast.makeText(this, "Camera permission granted", Toast.LENGTH_SHORT).show();
            } else {
                // Permission denied
                Toast.makeText(this, "Camera permission is required for flashlight functionality",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates and shows a dialog while the SOS signal is flashing
     */
    private void showSosDialog() {
        // Create a dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_sos_light, null);
        builder.setView(dialogView);
        // Back and outside taps cannot close it, so the dialog only closes through Stop or
        // onPause.
        builder.setCancelable(false); // Can close manually with Stop button

        // Get reference to the stop button
        Button stopButton = dialogView.findViewById(R.id.btn_stop_sos);

        // Set up stop button click handling
        stopButton.setOnClickListener(view -> {
            // Stop SOS signal
            FlashlightUtils.stopSosSignal();
            // Dismiss dialog
            if (sosDialog != null && sosDialog.isShowing()) {
                // Dismissing also fires the dismiss listener, so stopSosSignal runs a second time
                // on this path.
                sosDialog.dismiss();
            }
        });

        // Create the dialog
        sosDialog = builder.create();

        // Registered before show and start, so any dismissal, including the one from onPause,
        // stops the flashlight.
        sosDialog.setOnDismissListener(dialog -> {
            // Always stop the SOS signal when dialog is dismissed
            FlashlightUtils.stopSosSignal();
        });

        // Show the dialog and start the signal
        sosDialog.show();
        FlashlightUtils.startSosSignal();
    }

    /**
     * Creates and shows a compass dialog
     */
    private void showCompassDialog() {
        // Create a dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_compass, null);
        builder.setView(dialogView);
        builder.setCancelable(false); // Can close manually with button

        // Get references to views
        compassImage = dialogView.findViewById(R.id.compass_image);
        compassDegrees = dialogView.findViewById(R.id.compass_degrees);
        compassDirection = dialogView.findViewById(R.id.compass_direction);
        Button closeButton = dialogView.findViewById(R.id.btn_close_compass);

        // Set up close button; the dismiss listener stops the compass
        closeButton.setOnClickListener(view -> {
            // Dismiss dialog
            if (compassDialog != null && compassDialog.isShowing()) {
                // The dismiss listener stops compassUtils.
                compassDialog.dismiss();
            }
        });

        // Create and show the dialog
        compassDialog = builder.create();

        compassDialog.setOnDismissListener(dialogInterface -> {
            // Stop compass when dialog is dismissed
            if (compassUtils != null) {
                compassUtils.stop();
            }
        });

        compassDialog.show();

        // Start compass
        if (compassUtils != null) {
            // Started after show so a failure can dismiss the visible dialog. That dismissal runs
            // the listener, which calls stop.
            boolean started = compassUtils.start(this);
            if (!started) {
                Toast.makeText(this, "Compass sensors not available on this device",
                        Toast.LENGTH_SHORT).show();
                compassDialog.dismiss();
            }
        }
    }

    /**
     * Called when compass updates orientation
     */
    @Override
    public void onCompassUpdate(float degrees, String direction) {
        // The image turns against the heading so its north mark keeps pointing north. At 90
        // degrees (facing east) it rotates -90, putting north to the left. The null checks cover
        // updates before any dialog was built. After dismissal these fields still refer to the old
        // dialog's views.
        if (compassImage != null) {
            // Rotate the compass image
            compassImage.setRotation(-degrees);
        }

        // Rounded to whole degrees with the default locale, e.g. 123.6 becomes "124°".
        if (compassDegrees != null) {
            // Display the degrees
            compassDegrees.setText(String.format("%.0f\u00b0", degrees));
        }

        if (compassDirection != null) {
            // Display the compass direction
            compassDirection.setText(direction);
        }
    }

    @Override
    protected void onPause() {
        // Flashlight and compass are stopped directly, then the dialogs are dismissed, and their
        // listeners call stop again.
        super.onPause();

        // Stop the SOS signal if running
        if (FlashlightUtils.isSosRunning()) {
            FlashlightUtils.stopSosSignal();
        }

        // Dismiss the dialog if showing
        if (sosDialog != null && sosDialog.isShowing()) {
            sosDialog.dismiss();
        }

        // Stop compass when activity pauses
        if (compassUtils != null) {
            compassUtils.stop();
        }

        // Dismiss compass dialog if showing
        if (compassDialog != null && compassDialog.isShowing()) {
            compassDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // release is called unconditionally, even when the flashlight was never initialized.
        super.onDestroy();

        // Ensure flashlight and its resources are properly cleaned up
        FlashlightUtils.release();

        // Make sure compass is stopped
        if (compassUtils != null) {
            compassUtils.stop();
        }
    }
}
