/*
 * Holds the one string key used to pass a threat description through Intents.
 */
package com.github.soltalia.nyp_eas.constants;

/**
 * Constants for Intents
 */
public class IntentParameters {
    public static final String THREAT_DESCRIPTION = "threatDescription";
}
