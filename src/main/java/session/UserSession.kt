/*
 * Event types for login and MQTT success, plus the shared current Firebase user.
 */
package session

import com.google.firebase.auth.FirebaseUser

class LoginEvent(val user: FirebaseUser)

class MqttSuccessEvent

object UserSession {
    var currentUser: FirebaseUser? = null
}
