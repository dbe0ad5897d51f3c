// Stand-in for the Facebook SDK's com.facebook.FacebookCallback: the login result callbacks the app
// implements, called on the main thread from CallbackManager.onActivityResult.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
