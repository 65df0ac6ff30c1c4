// Stand-in for the Adjust SDK log level (com.adjust.sdk.LogLevel): the levels the project sets.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, ERROR
}
