// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): the login outcome
// delivered to a login screen.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
