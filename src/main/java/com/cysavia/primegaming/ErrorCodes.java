/*
 * Integer codes for the error argument of native login and logout callbacks.
 */
package com.cysavia.primegaming;

public class ErrorCodes {
    public static final int kNoError = 0;
    public static final int kErrGeneric = 1;
    public static final int kErrLoginCancelled = 2;
    public static final int kErrNoAccessToken = 3;
}
