package com.dralanex.android.androidauth;

/**
 * A request that the TV sends to the phone.
 */
public class Smartic_Request {
}
