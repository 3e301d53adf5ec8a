package com.github.soltalia.nyp_eas.constants;

/**
 * Constants for different types of threats
 */
public class ThreatTypes {
    /**
     * The mixed case is part of each value ("PAGER", "system", "Test"), so copy these strings
     * exactly.
     */
    public static final String INTERNAL_ALERT = "PAGER";
    public static final String STANDARD = "system";
    public static final String TEST = "Test";
}
