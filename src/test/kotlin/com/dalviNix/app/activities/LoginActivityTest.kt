/*
 * Tests the login screen against the shared mock server. Right credentials store the login and
 * open the main screen, and local checks reject bad input without any request. Server errors and
 * unreadable zip codes leave the user on the login screen, while an empty zip code list still
 * opens the main screen. Replies are routed by path end, and the test reads requests and started
 * intents afterwards.
 */
package com.dalviNix.app.activities

import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.models.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginActivityTest : AppTest() {

    /**
     * Only clicks; any reply comes in later, so callers wait with waitUntil.
     */
    private fun logIn(email: String, password: String): LoginActivity {
        val login = start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.loginScr_email).setText(email)
        login.findViewById<EditText>(R.id.loginScr_password).setText(password)
        login.findViewById<View>(R.id.loginScr_auth).performClick()
        return login
    }

    private fun error(login: LoginActivity) = login.findViewById<TextView>(R.id.error_textField)

    @Test
    fun rightCredentialsStoreTheLoginAndOpenTheMainScreen() {
        // The reply ends in CRLF, so the app's parsing has to handle that trailing text.
        answer("validateLogin", "{\"status\": \"success\", \"userid\": \"101\"}\r\n")
        answer("getZipcodes", zipCodesJson)
        answer("getAlertCount", alertCountJson)
        val login = logIn("alice@example.com", "alice-pass")
        var next: android.content.Intent? = null
        // nextStarted takes the intent off the activity's queue, so it is kept in next when seen;
        // a second call would return null.
        assertTrue(waitUntil { next = nextStarted(login); next != null })
        assertEquals(MainScreenActivity::class.java.name, next!!.component?.className)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertEquals("101", prefs.getString("UserPrefsID", null))
        assertEquals("alice@example.com", prefs.getString("UserPrefsLogin", null))
        // The form body encodes @ as %40 and ends in a trailing &.
        assertEquals("email=alice%40example.com&password=alice-pass&", requestsTo("validateLogin").single().body.readUtf8())
        // zipCodesJson holds three zip codes, and total_alert_count in alertCountJson is 10.
        assertEquals(3, UserModel.instance.userZipCodes?.getZipCodes()?.size)
        assertEquals(10, UserModel.instance.userAlerts?.totalAlertCount)
    }

    @Test
    fun invalidEmailShowsTheErrorUntilTheDelayAndSendsNothing() {
        val login = logIn("not-an-email", "alice-pass")
        // The local check shows the error right after the click, before any wait.
        assertEquals(View.VISIBLE, error(login).visibility)
        assertEquals(login.getString(R.string.err_invalid_credentials), error(login).text.toString())
        assertTrue(waitUntil { error(login).visibility == View.INVISIBLE })
        // Both checks fail locally, so the server sees no request at all.
        assertTrue(requests.isEmpty())
    }

    @Test
    fun emptyPasswordShowsTheError() {
        val login = logIn("alice@example.com", "")
        assertEquals(login.getString(R.string.err_invalid_credentials), error(login).text.toString())
        assertTrue(requests.isEmpty())
    }

    @Test
    fun wrongCredentialsShowTheServersMessage() {
        // A 401 carrying a message: the message itself must show in the error field.
        answer("validateLogin", "{\"status\":\"error\",\"message\":\"The email or password is incorrect.\"}", 401)
        val login = logIn("alice@example.com", "wrong")
        assertTrue(waitUntil { error(login).text.toString() == "The email or password is incorrect." })
        assertEquals(null, nextStarted(login))
    }

    @Test
    fun storedCredentialsLogInByThemselves() {
        // storeLogin saves the same email and password that logIn types in the other tests, so the
        // request body below matches them.
        storeLogin("101")
        answer("validateLogin", "{\"status\": \"success\", \"userid\": \"101\"}\r\n")
        answer("getZipcodes", zipCodesJson)
        answer("getAlertCount", alertCountJson)
        val login = start(LoginActivity::class.java)
        assertTrue(waitUntil { nextStarted(login)?.component?.className == MainScreenActivity::class.java.name })
        assertEquals("email=alice%40example.com&password=alice-pass&", requestsTo("validateLogin").single().body.readUtf8())
    }

    private val ok = "{\"status\": \"success\", \"userid\": \"101\"}\r\n"

    /**
     * Waits for the auth button to be enabled again before checking that no activity was started,
     * so it checks the state after the reply.
     */
    private fun failsBack(login: LoginActivity) = waitUntil { login.findViewById<View>(R.id.loginScr_auth).isEnabled } && nextStarted(login) == null

    @Test
    fun loginErrorWithoutAMessageFailsBack() {
        answer("validateLogin", "{\"status\":\"error\"}", 500)
        assertTrue(failsBack(logIn("alice@example.com", "alice-pass")))
    }

    @Test
    fun unreadableZipCodesFailBack() {
        answer("validateLogin", ok)
        // A body that is not JSON for the zip codes.
        answer("getZipcodes", "Service unavailable")
        assertTrue(failsBack(logIn("alice@example.com", "alice-pass")))
    }

    @Test
    fun noZipCodesStillOpenTheMainScreen() {
        answer("validateLogin", ok)
        // An empty zip code list still leads on to getAlertCount and the main screen.
        answer("getZipcodes", "{\"zipcode\": []}")
        answer("getAlertCount", alertCountJson)
        val login = logIn("alice@example.com", "alice-pass")
        assertTrue(waitUntil { nextStarted(login) != null })
    }
}
