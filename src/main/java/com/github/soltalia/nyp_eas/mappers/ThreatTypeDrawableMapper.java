package com.github.soltalia.nyp_eas.mappers;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.constants.ThreatLevel;

/**
 * Maps <code>threatType</code> strings to a drawable.
 */
public class ThreatTypeDrawableMapper {
    /**
     * @param threatType Threat type string.
     * @return Returns the corresponding Drawable
     */
    public static int ThreatTypeToDrawable(String threatType) {
        // Only a type that parses to OTHER_INVALID falls back to matching the raw string. Every
        // other level maps through the enum.
        ThreatLevel threatLevel = ThreatLevel.fromString(threatType);

        return threatLevel == ThreatLevel.OTHER_INVALID ? DisplaySpecialThreatTypeDrawable(threatType) : ThreatLevelToDrawable(threatLevel);
    }

    /**
     * This is where the other threat levels get mapped.
     * @param threatType "PAGER", "system", or something else not mapped before
     * @return Drawable of some sort
     */
    private static int DisplaySpecialThreatTypeDrawable(String threatType) {
        // Matching is exact and case-sensitive: "PAGER" and "system" share one icon, while "pager"
        // gets the launcher icon. A null threatType reaching this switch throws
        // NullPointerException.
        switch (threatType) {
            case "PAGER":
            case "system":
                return R.drawable.ic_radiological_event;

            default:
                return R.drawable.ic_launcher;
        }
    }


    private static int ThreatLevelToDrawable(ThreatLevel threatLevel)
    {
        switch (threatLevel) {
            case GREEN:
                return R.drawable.ic_threat_green;
            case BLACK:
                return R.drawable.ic_threat_black;
            case ORANGE:
                return R.drawable.ic_threat_orange;
            case RED:
                return R.drawable.ic_threat_red;
            case YELLOW:
                return R.drawable.ic_threat_yellow;
            case DISABLED:
                return R.drawable.ic_disabled;
            // Covers any level without its own icon. OTHER_INVALID never arrives here from
            // ThreatTypeToDrawable.
            default:
                return R.drawable.ic_launcher;
        }
    }
}
