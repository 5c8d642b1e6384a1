/*
 * Declares no methods, so implementers gain no members from it.
 */
package com.melrivik.android.webview;

public interface WebViewJavascriptInterface {
}
