/*
 * Login screen that checks an email and password, sends them through Network.login and, on
 * success, saves the credentials and opens MainScreenActivity. onCreate wires up the button and
 * keyboard, then loads stored login data. When a user id is present, it fills in the fields and
 * runs the same path as a button tap. onAuthButtonClick keeps the button disabled and the progress
 * bar running until validation fails or one of the two login callbacks finishes. isPaused and
 * isUserLogin together keep navigation to the foreground: a success that arrives while the screen
 * is paused is picked up later by onResume.
 */
package com.dalviNix.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.dalviNix.app.R
import com.dalviNix.app.base.BaseActivity
import com.dalviNix.app.base.safety
import com.dalviNix.app.extensions.setVisible
import com.dalviNix.app.extensions.validateEmail
import com.dalviNix.app.extensions.isPasswordEmpty
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.network.Network
import com.dalviNix.app.network.WeatherRadarLayer
import com.dalviNix.app.repositories.UserPreferenceRepository

import java.util.Timer
import java.util.TimerTask

class LoginActivity : BaseActivity(), TextView.OnEditorActionListener {

//  //////////////////////////////////////////////////////////////////////////////////////////////
//  Constants
//  ////////////////////////////////////////////////////////////////////////////////////////////*/

    private val errorHideDelay: Long = Constants.DEFAULT_LOGIN_ERROR_HIDE_DELAY
    private val preloadDataDelay: Long = Constants.DEFAULT_PRELOAD_DATA_DELAY

//  //////////////////////////////////////////////////////////////////////////////////////////////
//  Properties
//  ////////////////////////////////////////////////////////////////////////////////////////////*/

    private var isPaused: Boolean = false
    /**
     * Set to true by the success callback and false by the failure callback; onResume reads it to
     * open the main screen after a login that finished while the activity was paused.
     */
    private var isUserLogin = false
    private val networkManager: Network = Network()

//  //////////////////////////////////////////////////////////////////////////////////////////////
//  Overrides
//  ////////////////////////////////////////////////////////////////////////////////////////////*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        this.authButton().setOnClickListener { onAuthButtonClick() }
        stopProgressBar()
        this.emailEditText().clearFocus()
        this.passwordEditText().clearFocus()
        this.passwordEditText().setOnEditorActionListener(this)

        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        // Auto-login.
        // /////////////////////////////////////////////////////////////////////////////////////////////////////

        UserPreferenceRepository.loadUserLoginData(this)
        // The user id left by loadUserLoginData decides auto-login: when it is null the fields
        // stay empty and nothing is sent.
        if (UserModel.getInstance().userId != null) {
            this.emailEditText().setText(UserModel.getInstance().userLogin)
            this.passwordEditText().setText(UserModel.getInstance().userPassword)
            // Runs the same validation as a tap, so stored credentials that fail the email or
            // password check show the error instead of logging in.
            this.onAuthButtonClick()
        }
    }

    override fun onEditorAction(view: TextView?, actionID: Int, event: KeyEvent?): Boolean {
        when (actionID) {
            EditorInfo.IME_ACTION_DONE -> {
                view?.clearFocus()
                hideKeyboard()
            }
        }

        // Returning false leaves the event unconsumed, so the system's default handling of the
        // action still runs.
        return false
    }

    override fun onPause() {
        super.onPause()
        this.isPaused = true
    }

    override fun onResume() {
        super.onResume()
        // Completes a login that succeeded while the activity was paused; showMain then finishes
        // this activity.
        if (isUserLogin) {
            showMain()
        }
        this.isPaused = false
    }

//  //////////////////////////////////////////////////////////////////////////////////////////////
//  User defined
//  ////////////////////////////////////////////////////////////////////////////////////////////*/

    private fun preloadData(delay: Long, period: Long) {
        Timer("preloadProductInstances").schedule(object : TimerTask() {
            override fun run() = WeatherRadarLayer().requestProductInstance({ }, { }, true)
        }, delay, period)
    }

    private fun onAuthButtonClick() {
        runProgressBar()
        // Disabled first so a second tap cannot start another request; the early returns and both
        // callbacks turn it back on.
        this.authButton().isEnabled = false

        // showError() also stops the progress bar started above, so only the button needs
        // resetting on this path.
        if (!emailEditText().validateEmail()) {
            showError()
            authButton().isEnabled = true
            return
        }

        if (passwordEditText().isPasswordEmpty()) {
            showError()
            authButton().isEnabled = true
            return
        }

        // The first lambda handles success and the second handles failure; the failure value's
        // message becomes the shown error text.
        this.networkManager.login(
                this.emailEditText().getText().toString(),
                this.passwordEditText().getText().toString(),
                { it -> run {
                    print(it)
                    // Set before the safety block so onResume can still open the main screen if
                    // this callback arrives while the activity is paused.
                    this.isUserLogin = true
                    this.safety {
                        this.stopProgressBar()

                        //Saving credentials.
                        UserModel.getInstance().userLogin = this.emailEditText().getText().toString()
                        // Both credentials are read from the fields again and written into the
                        // shared UserModel before the repository calls, which receive only this
                        // activity.
                        UserModel.getInstance().userPassword = this.passwordEditText().getText().toString()
                        UserPreferenceRepository.saveUserLoginData(this)
                        UserPreferenceRepository.loadRadarSettings(this)
                        UserPreferenceRepository.saveUserZipCodes(this)

                        // While paused, navigation is left to onResume, which checks isUserLogin.
                        if (!this.isPaused) {
                            this.showMain()
                        }

                        this.authButton().isEnabled = true
                    }
                }},
                { it -> run {
                    this.isUserLogin = false
                    this.safety {
                        this.stopProgressBar()
                        this.showError(it.message)

                        // Stored login data is cleared after any failed login, including an
                        // auto-login attempt started from onCreate.
                        UserPreferenceRepository.clearUserLoginData(this)

                        this.authButton().isEnabled = true
                    }
                }})
    }

//  //////////////////////////////////////////////////////////////////////////////////////////////
//  Helpers
//  ////////////////////////////////////////////////////////////////////////////////////////////*/

    private fun emailEditText(): EditText = this.findViewById(R.id.loginScr_email)
    private fun passwordEditText(): EditText = this.findViewById(R.id.loginScr_password)
    private fun authButton(): Button = this.findViewById(R.id.loginScr_auth)

    private fun runProgressBar() = this.findViewById<ProgressBar>(R.id.progressBar).setVisible(true)
    fun stopProgressBar() = this.findViewById<ProgressBar>(R.id.progressBar).setVisible(false)

    private fun showError() = showError(getString(R.string.err_invalid_credentials))

    /**
     * Shows the text at once and hides it after errorHideDelay milliseconds; a null text leaves
     * the field empty but visible.
     */
    fun showError(errorText: String?) {
        this.stopProgressBar()
        this.findViewById<TextView>(R.id.error_textField).text = errorText
        this.findViewById<TextView>(R.id.error_textField).visibility = View.VISIBLE

        // Each call makes its own timer, so with quick repeated errors every hide still fires, and
        // the earliest one clears the latest message.
        val timer = Timer("hide Error")
        timer.schedule(object : TimerTask() {
            // The timer runs this one task, so its thread is ended with it.
            override fun run() { runOnUiThread { hideError() }; timer.cancel() }
        }, errorHideDelay)
    }

    fun hideError() {
        this.findViewById<TextView>(R.id.error_textField).text = ""
        this.findViewById<TextView>(R.id.error_textField).visibility = View.INVISIBLE
    }

    /**
     * finish() removes the login screen, so Back from the main screen does not return to it.
     */
    fun showMain() {
        val mainScreen = Intent(this, MainScreenActivity::class.java)
        startActivity(mainScreen)
        finish()
    }
}
