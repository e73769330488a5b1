/*
 * Launch screen that starts Crashlytics and Fresco. On every resume it loads stored login data and
 * opens MainScreenActivity when a user id is present, or LoginActivity otherwise. Navigation
 * happens only while isPaused is false, and the screen finishes itself after starting the next
 * one. onPause cancels any pending timer and marks the activity paused, so a later resume repeats
 * the check.
 */
package com.dalviNix.app.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.crashlytics.android.Crashlytics
import com.facebook.drawee.backends.pipeline.Fresco
import com.dalviNix.app.base.BaseActivity
import com.dalviNix.app.helpers.Constants
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.repositories.UserPreferenceRepository

import io.fabric.sdk.android.Fabric

import java.util.Timer
import java.util.TimerTask

class SplashActivity : AppCompatActivity() {

//  //////////////////////////////////////////////////////////////////////////////////////////////
//  Constants
//  ////////////////////////////////////////////////////////////////////////////////////////////*/

    private val splashScreenDelay: Long = Constants.DEFAULT_SPLASH_SCREEN_DELAY

//  //////////////////////////////////////////////////////////////////////////////////////////////
//  Properties
//  ////////////////////////////////////////////////////////////////////////////////////////////*/
    private var isPaused: Boolean = false
    private var isUserLogin: Boolean = false

    private var timer: Timer? = null

//  //////////////////////////////////////////////////////////////////////////////////////////////
//  Overrides
//  ////////////////////////////////////////////////////////////////////////////////////////////*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        // Fresco has to be initialised before its views are used, so it is set up here, before the
        // next screen is opened.
        Fresco.initialize(this.baseContext)
    }

//  //////////////////////////////////////////////////////////////////////////////////////////////
//  User defined
//  ////////////////////////////////////////////////////////////////////////////////////////////*/

    private fun closeSplashScreenWithDelay(delay: Long) {
        if (this.timer == null) {
            this.timer = Timer("show Main Activity").also {
                it.schedule(object : TimerTask() {
                    override fun run() { closeSplashScreen() }
                }, delay)
            }
        }
    }

    private fun stopTimer() {
        this.timer?.cancel()
        this.timer = null
    }

    override fun onPause() {
        super.onPause()
        // Cancelling and nulling the timer here means no scheduled closeSplashScreen can fire
        // while the screen is in the background.
        this.stopTimer()
        this.isPaused = true
    }

    override fun onResume() {
        super.onResume()
        this.isPaused = false
        // Called directly on each resume, so the screen moves on without waiting for
        // splashScreenDelay.
        closeSplashScreen()
    }

    private fun closeSplashScreen() {
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        // Auto-login.
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        UserPreferenceRepository.loadUserLoginData(this)

        // A non-null user id skips the login screen; for example, after a failed login has cleared
        // the stored data, LoginActivity is shown instead.
        if (UserModel.getInstance().userId != null) {
            this.openScreen(MainScreenActivity::class.java)
        } else {
            this.openScreen(LoginActivity::class.java)
        }
    }

    /**
     * The type bound limits targets to BaseActivity subclasses; LoginActivity extends
     * BaseActivity, while this splash screen itself does not.
     */
    private fun <T : BaseActivity> openScreen(clazz: Class<T>) {
        // While paused nothing is started, and the next onResume runs closeSplashScreen again, so
        // the choice of screen is made once the activity is visible.
        if (!this.isPaused) {
            // Close splash screen and show the next screen.
            val nextScreen = Intent(this, clazz)
            this.startActivity(nextScreen)
            this.finish()
        }
    }
}
