/*
 * Defines three notification channels, standard, alert and test, each as an ID string paired with
 * a display-name string; every *_NAME constant is the label for the ID declared just before it.
 */
package com.github.soltalia.nyp_eas.constants;

/**
 * Constants for notification names
 */
public class NotificationChannels {
    public static final String NOTIFY_STANDARD = "NYP-eas-alerting-frontend_STANDARD";
    public static final String NOTIFY_STANDARD_NAME = "NYPrepper";
    public static final String NOTIFY_ALERT = "NYP-eas-alerting-frontend_ALERT";
    public static final String NOTIFY_ALERT_NAME = "NYPrepper ALERT";
    public static final String NOTIFY_TEST = "NYP-eas-alerting-frontend_TEST";
    public static final String NOTIFY_TEST_NAME = "TEST NYPrepper ALERT";
}
