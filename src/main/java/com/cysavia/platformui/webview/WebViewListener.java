/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.cysavia.platformui.webview;

public abstract class WebViewListener {
}
