// Stand-in for Firebase Authentication (no registry here serves it): with no server, a credential
// with a Google ID token signs a new user in, one without fails.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser

class AuthResult

class AuthCredential(val idToken: String?)

object GoogleAuthProvider {
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}

object FirebaseAuth {
    var currentUser: FirebaseUser? = null
        private set

    fun getInstance() = this

    /**
     * Returns a finished task; Firebase completes it asynchronously.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        if (credential.idToken == null) {
            return Tasks.forException(IllegalArgumentException("No ID token"))
        }
        currentUser = FirebaseUser()
        return Tasks.forResult(AuthResult())
    }
}
