/*
 * Fullscreen dialog where the user types a question and posts it through AskMetLayer. The post
 * button stays disabled until the field holds non-blank text. A click swaps the button for a
 * progress bar. Either result swaps them back inside the activity's safety block. On success any
 * result message is shown as a long toast, and the dialog closes only when the status is
 * "success".
 */
package com.dalviNix.app.dialog

import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import com.dalviNix.app.R
import com.dalviNix.app.base.BaseActivity
import com.dalviNix.app.base.safety
import com.dalviNix.app.extensions.BaseFullscreenDialog
import com.dalviNix.app.extensions.onTextChanged
import com.dalviNix.app.extensions.setVisible
import com.dalviNix.app.models.askMetModels.SendedQuestionResultModel
import com.dalviNix.app.network.AskMetLayer

class SendQuestionDialog(private val activity: BaseActivity): BaseFullscreenDialog(activity, R.layout.alert_dialog_ask_a_met_popup) {
    init {
        findViewById<EditText>(R.id.dialog_ask_met_question_textview).apply {
            imeOptions = EditorInfo.IME_ACTION_DONE
            // setRawInputType only changes the content type reported to the keyboard and leaves
            // the view's other input state alone.
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            onTextChanged { this@SendQuestionDialog.findViewById<Button>(R.id.dialog_ask_met_post_button).isEnabled = !it.isNullOrBlank()}
        }

        findViewById<ProgressBar>(R.id.dialog_ask_progress).setVisible(false)
        findViewById<Button>(R.id.dialog_ask_met_post_button).apply {
            // The button starts disabled because the text listener has not yet seen any non-blank
            // input.
            isEnabled = false
        }.setOnClickListener {
            findViewById<ProgressBar>(R.id.dialog_ask_progress).setVisible(true)
            findViewById<Button>(R.id.dialog_ask_met_post_button).setVisible(false)
            AskMetLayer().apply {
                postQuestion(findViewById<EditText>(R.id.dialog_ask_met_question_textview)?.text.toString(),
                        this@SendQuestionDialog::processSuccess,
                        { _ ->
                            activity safety {
                                findViewById<Button>(R.id.dialog_ask_met_post_button).setVisible(true)
                                findViewById<ProgressBar>(R.id.dialog_ask_progress).setVisible(false)
                            }
                        })
            }
        }
        findViewById<Button>(R.id.dialog_ask_met_cancel_button).setOnClickListener { dismiss() }
    }

    private fun processSuccess(answer: SendedQuestionResultModel?) {
        activity safety {
            findViewById<ProgressBar>(R.id.dialog_ask_progress).setVisible(false)
            findViewById<Button>(R.id.dialog_ask_met_post_button).setVisible(true)
            answer?.apply {
                resultMessage?.also { activity.showLongToast(it) }
            }
            // Any other status, or a null answer, keeps the dialog open with the typed question
            // still in place.
            if(answer?.status == "success") dismiss()
        }
    }
}
