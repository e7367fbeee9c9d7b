/*
 * Robolectric tests drive LoginActivity through its button, a simulated Google sign-in result and
 * EventBus posts. Before each test, UserSession is reset and this class is registered to collect
 * LoginEvents. After each test, the controller is closed and the class is unregistered. signIn
 * taps the button, returns a result to the request it started, and drains the main looper. It then
 * checks the screen is idle again. Success must store the user and post an event carrying that
 * same user, while each failure shows a toast and leaves both empty.
 */
package tortelor.livetalk.videochat.randomchat.activities

import android.accounts.Account
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import session.LoginEvent
import session.MqttSuccessEvent
import session.UserSession
import tortelor.livetalk.videochat.randomchat.R

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * JUnit builds a new instance per test, so every test gets its own activity already taken
     * through create, start and resume.
     */
    private val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
    private val activity = controller.get()
    private val loginEvents = mutableListOf<LoginEvent>()

    @Subscribe
    fun onLogin(event: LoginEvent) {
        loginEvents += event
    }

    @Before
    fun setUp() {
        // UserSession is a process-wide object, so a value left by an earlier test would leak into
        // this one.
        UserSession.currentUser = null
        // Without the matching unregister in tearDown, the default bus would keep delivering to
        // instances from earlier tests.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        controller.close()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The !! makes a missing view fail the test at once.
     */
    private fun view(id: Int) = activity.findViewById<View>(id)!!

    private fun assertReady() {
        assertTrue(view(R.id.btnLogin).isShown && view(R.id.btnLogin).isEnabled)
        assertEquals(View.GONE, view(R.id.progressBar).visibility)
    }

    /** Taps the button and answers as Google's sign-in screen would. */
    private fun signIn(resultCode: Int, account: GoogleSignInAccount?) {
        view(R.id.btnLogin).performClick()
        // A cancelled result passes no account, so data stays null.
        val data = account?.let { Intent().putExtra("googleSignInAccount", it) }
        // This answers the exact intent the click started, as if Google's screen had returned.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
        // Queued main-looper work, such as sign-in task callbacks, must run before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertReady()
    }

    @Test
    fun startShowsTheButtonEnabledAndNoProgress() = assertReady()

    @Test
    fun tapStartsGoogleSignInForAResult() {
        view(R.id.btnLogin).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignInHubActivity::class.java.name, request.intent.component?.className)
    }

    @Test
    fun signInWithAnIdTokenStoresTheUserAndPostsLoginEvent() {
        // zaa(id, idToken, ...): the library's factory for an account with an ID token
        signIn(RESULT_OK, GoogleSignInAccount.zaa("1", "token", null, null, null, null, null, 0L, "1", setOf()))
        // single() fails unless exactly one event arrived, and assertSame requires the stored user
        // to be that event's object.
        assertSame(UserSession.currentUser, loginEvents.single().user)
    }

    @Test
    fun cancelledSignInOrAccountWithoutIdTokenFails() {
        signIn(RESULT_CANCELED, null)
        // An account built from a plain Account has no ID token, which is the second failure path.
        signIn(RESULT_OK, GoogleSignInAccount.fromAccount(Account("a@b.c", "com.google")))
        // One toast for each failed attempt.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Login failed.", ShadowToast.getTextOfLatestToast())
        assertTrue(loginEvents.isEmpty())
        assertNull(UserSession.currentUser)
    }

    @Test
    fun mqttSuccessOpensSearchOnlyWhileStarted() {
        // Once stopped, the activity must ignore the event.
        controller.pause().stop()
        EventBus.getDefault().post(MqttSuccessEvent())
        assertNull(shadowOf(activity).nextStartedActivity)
        controller.restart()
        EventBus.getDefault().post(MqttSuccessEvent())
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The login screen closes itself after opening search.
        assertTrue(activity.isFinishing)
    }
}
