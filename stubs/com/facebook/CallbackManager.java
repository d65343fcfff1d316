// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): the object a login
// screen hands its activity results to.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when a registered callback took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
