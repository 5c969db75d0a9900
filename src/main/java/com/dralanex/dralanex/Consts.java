/*
 * Holds two public, static and writable int fields, both set to 2.
 */
package com.dralanex.dralanex;

public class Consts {
    public static int ADS_COUNT = 2;
    public static int ADS_MAX = 2;
}
