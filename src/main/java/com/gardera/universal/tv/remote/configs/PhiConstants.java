/*
 * Holds the device-name string that saved-remote taps compare against, ignoring case.
 */
package com.gardera.universal.tv.remote.configs;

public class PhiConstants {

    public static final String TV = "tv";

}
