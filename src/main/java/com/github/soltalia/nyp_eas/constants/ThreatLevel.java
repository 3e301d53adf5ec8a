/*
 * Lists the alert levels and turns text into one of them, ignoring case and mapping anything
 * unrecognised to OTHER_INVALID.
 */
package com.github.soltalia.nyp_eas.constants;

/**
 * NY-Prepper's internal alert levels
 */
public enum ThreatLevel {
    OTHER_INVALID, GREEN, YELLOW, ORANGE, RED, BLACK, DISABLED;

    /**
     * Upper-cases before matching, so "red" and "Red" both give RED, while "other_invalid" has no
     * case of its own and reaches default; a null str throws NullPointerException from
     * toUpperCase.
     */
    public static ThreatLevel fromString(String str) {
        switch (str.toUpperCase()) {
            case "GREEN":
                return GREEN;
            case "YELLOW":
                return YELLOW;
            case "ORANGE":
                return ORANGE;
            case "RED":
                return RED;
            case "BLACK":
                return BLACK;
            case "DISABLED":
                return DISABLED;
            default:
                return OTHER_INVALID;
        }
    }
}
