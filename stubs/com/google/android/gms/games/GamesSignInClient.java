/* Stand-in for the Play Games v2 SDK, which no registry here serves: signed out until signIn(). */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static boolean signedIn;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return isAuthenticated();
    }
}
