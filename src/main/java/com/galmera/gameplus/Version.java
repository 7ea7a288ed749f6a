/*
 * Holds this package's version string as a compile-time constant.
 */
package com.galmera.gameplus;

public class Version {
    public static final String VERSION = "7.0.2.0";
}
