// Stand-in for the one-click login SDK (carrier sign-in service): not the real library.
package com.callenex.onelogin.sdk.client;

/**
 * Hears how a login page ends: on success result is the token as JSON (operator, token),
 * on failure a message.
 */
public interface SubCallback {

    void onResult(boolean success, String result);
}
