/*
 * Callbacks the host implements to start registration and receive login results.
 */
package com.teldelor.demo.fragments.launch;

public interface OnLoginFragmentListener {

    void startRegistration();

    void loginFailed(int errorCode, String reasonPhrase);

    void loginSuccess(String response);
}
