/*
 * Checks the Ask a Met question dialog opened from the toolbar's chat button. The post button is
 * enabled only while the text has content, a post sends a multipart form, and the reply's status
 * decides whether the dialog closes. Replies are two-element arrays of message and status, and the
 * message is shown as a toast.
 */
package com.dalviNix.app.dialog

import com.dalviNix.app.extensions.BaseFullscreenDialog
import android.view.KeyEvent
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.fragments.openFromSidebar
import com.dalviNix.app.models.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SendQuestionDialogTest : AppTest() {

    /** Opens Ask a Met and its toolbar's chat button, as a user asks a question. */
    private fun openDialog(): Dialog {
        // An empty question list lets the Ask a Met screen load with no rows before the dialog is
        // opened.
        answer("getAskMetQnA", "[]")
        openFromSidebar(4).findViewById<View>(R.id.rightNavBarButton).performClick()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Extension getters so that each test reads the dialog's button and text field by name.
     */
    private val Dialog.post get() = findViewById<Button>(R.id.dialog_ask_met_post_button)
    private val Dialog.question get() = findViewById<EditText>(R.id.dialog_ask_met_question_textview)

    @Test
    fun postingSendsTheQuestionAndSuccessClosesTheDialog() {
        answer("postAskMetQuestion", """["Thank you! Your question was sent.", "success"]""")
        val dialog = openDialog()
        assertTrue(dialog.isShowing)
        assertFalse(dialog.post.isEnabled)
        // Whitespace only counts as empty, so the button stays disabled.
        dialog.question.setText("   ")
        assertFalse(dialog.post.isEnabled)
        dialog.question.setText("Will it snow Friday?")
        assertTrue(dialog.post.isEnabled)
        dialog.post.performClick()
        assertTrue(waitUntil { !dialog.isShowing })
        // single() also checks that exactly one post was sent; the form fields carry the stored
        // user id 101 and the user's name.
        val body = requestsTo("postAskMetQuestion").single().body.readUtf8()
        listOf("name=\"clientId\"", "101", "name=\"name\"", "Alice A", "name=\"theQuestion\"", "Will it snow Friday?").forEach {
            assertTrue(it, body.contains(it))
        }
        assertEquals("Thank you! Your question was sent.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherStatusOrFailureKeepsTheDialogAndTheText() {
        answer("postAskMetQuestion", """["Please try again.", "error"]""")
        val dialog = openDialog()
        dialog.question.setText("Will it snow Friday?")
        dialog.post.performClick()
        // An "error" status shows its message but keeps the dialog open.
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "Please try again." })
        assertTrue(dialog.isShowing)

        // A 500 with an empty body is a failed request rather than a status reply.
        answer("postAskMetQuestion", "", 500)
        dialog.post.performClick()
        assertTrue(waitUntil { requestsTo("postAskMetQuestion").size == 2 })
        settle()
        assertTrue(dialog.isShowing)
        // After the failure the button is visible again and the typed text remains, so the user
        // can post again.
        assertEquals(View.VISIBLE, dialog.post.visibility)
        assertEquals("Will it snow Friday?", dialog.question.text.toString())
    }

    @Test
    fun postingKeepsTheChosenZipCode() {
        answer("postAskMetQuestion", """["Thanks", "success"]""")
        val dialog = openDialog()
        // Picks the second stored zip code, 13202; the success path must not put the current
        // position back to another zip.
        UserModel.instance.currentPosition = UserModel.instance.userZipCodes!!.zipcode!![1]
        dialog.question.setText("Will it snow Friday?")
        dialog.post.performClick()
        assertTrue(waitUntil { !dialog.isShowing })
        assertEquals("13202", UserModel.instance.currentPosition?.zipcode)
    }

    @Test
    fun backClosesTheDialogOnce() {
        val dialog = openDialog() as BaseFullscreenDialog
        var closed = 0
        dialog.addCallback { closed++ }
        // A full back press is a down then an up event; the close callback must fire only once
        // across both.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { dialog.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        assertEquals(1, closed)
    }
}
