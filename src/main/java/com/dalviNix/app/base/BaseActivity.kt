package com.dalviNix.app.base

import android.annotation.SuppressLint
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.dalviNix.app.activities.ComingSoonActivity
import com.dalviNix.app.helpers.DialogUtils

/**
 * Base class for activities in this application
 */

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {

    protected val dialogUtils = DialogUtils

    /**
     * Shows the stub activity
     */
    fun showStubActivity() {
        makeTransition(this, ComingSoonActivity())
    }

    /**
     * Method for changing activities
     * @param from - caller activity
     * @param to - activity that will receive the caller
     */
    fun makeTransition(from: AppCompatActivity, to: AppCompatActivity) = makeTransition(from, to, false)

    /**
     * Method for changing activities
     * @param from - caller activity
     * @param to - activity that will receive the caller
     * @param oneWay - if we want to destroy previous activity
     */
    fun makeTransition(from: AppCompatActivity, to: AppCompatActivity, oneWay: Boolean) {
        // Only the runtime class of `to` reaches the Intent; the system creates its own instance,
        // so state set on the passed one is lost.
        val intent = Intent(from, to::class.java)
        startActivity(intent)
        // Finished after startActivity, so back cannot return to the caller once oneWay is set.
        if (oneWay) from.finish()
    }

    fun showFragmentInsideContainer(fragment: Fragment, containerId: Int) {
        // Not added to the back stack, so back does not restore the replaced fragment; commit()
        // applies later and throws if state is already saved.
        fragmentManager
                .beginTransaction()
                .replace(containerId, fragment)
                .commit()
    }

    fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
            // Without a focused view, an unattached View is used; its window token is null, so no
            // keyboard is hidden then.
            it.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
        }
    }

}
