/*
 * Signs the user in with a Google account and trades the account's ID token for a Firebase
 * credential. The login button starts the Google sign-in intent through a result launcher. The
 * returned token goes to signInWithToken, and every outcome ends in updateUI. A successful login
 * stores the user in UserSession and posts a LoginEvent, but the screen only moves on when a
 * MqttSuccessEvent arrives on the EventBus, which opens SearchActivity. EventBus registration
 * follows onStart and onStop, so that event is handled only while the activity is started.
 */
package tortelor.livetalk.videochat.randomchat.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider

import tortelor.livetalk.videochat.randomchat.R
import tortelor.livetalk.videochat.randomchat.databinding.ActivityLoginBinding

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import session.LoginEvent
import session.MqttSuccessEvent
import session.UserSession

class LoginActivity : AppCompatActivity() {
    lateinit var binding: ActivityLoginBinding
    lateinit var googleSignInClient: GoogleSignInClient
    lateinit var mAuth: FirebaseAuth
    lateinit var signInLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and bind the required views
        val view = layoutInflater.inflate(R.layout.activity_login, null, false)
        // id records which lookup is in progress so the exception below names the missing view;
        // for example, if the button is found but the progress bar is not, the message names
        // progressBar.
        var id = R.id.btnLogin
        val button = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btnLogin)
        if (button != null) {
            id = R.id.progressBar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
            if (progressBar != null) {
                binding = ActivityLoginBinding(view as ConstraintLayout, button, progressBar)
                setContentView(binding.root)
                val gso: GoogleSignInOptions =
                    GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build()

                googleSignInClient = GoogleSignIn.getClient(this, gso)
                mAuth = FirebaseAuth.getInstance()
                // The listener reads signInLauncher only when clicked, after onCreate has assigned
                // it below, so the lateinit is already set by then.
                binding.btnLogin.setOnClickListener {
                    signInLauncher.launch(googleSignInClient.signInIntent)
                }
                // Registering inside onCreate keeps this before the activity is started, which
                // registerForActivityResult requires.
                signInLauncher =
                    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                        try {
                            // getResult throws ApiException when sign-in fails or is cancelled, so
                            // that case goes to updateUI(null) and shows the failure toast.
                            val account = task.getResult(ApiException::class.java)
                            signInWithToken(account.idToken)
                        } catch (e: ApiException) {
                            updateUI(null)
                        }
                    }
                return
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop so the subscriber is never registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun openSearchActivity(mqttSuccess: MqttSuccessEvent) {
        // finish() removes the login screen, so pressing back from SearchActivity does not return
        // here.
        startActivity(Intent(this, SearchActivity::class.java))
        finish()
    }

    fun signInWithToken(token: String?) {
        // Disabling the button blocks a second sign-in while one is still running; updateUI turns
        // it back on.
        binding.progressBar.visibility = View.VISIBLE
        binding.btnLogin.isEnabled = false
        val credential =
            GoogleAuthProvider.getCredential(token, null)
        // Not scoped to this activity, so the result still lands if the activity stops meanwhile.
        mAuth.signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                updateUI(mAuth.currentUser)
            } else {
                updateUI(null)
            }
        }
    }

    fun updateUI(user: FirebaseUser?) {
        if (user == null) {
            Toast.makeText(this, "Login failed.", Toast.LENGTH_SHORT).show()
        } else {
            // The user is stored before the event is posted, so subscribers to LoginEvent can
            // already read UserSession.currentUser.
            UserSession.currentUser = user
            EventBus.getDefault().post(LoginEvent(user))
        }
        // This runs on both success and failure, so the button and spinner are reset whatever the
        // result.
        binding.btnLogin.isEnabled = true
        binding.progressBar.visibility = View.GONE
    }

    companion object {
        const val RC_SIGN_IN = 0
    }
}
