// Stand-in for the Facebook SDK's com.facebook.CallbackManager: the activity hands its onActivityResult to it,
// and it passes a result to the callback registered for that request code (LoginManager's is 64206).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
