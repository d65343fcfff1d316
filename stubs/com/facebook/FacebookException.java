// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): the error a login
// callback receives.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
