/*
 * Builds a titleless, non-cancelable dialog that fills the window over a transparent background
 * and takes over key handling. The back key runs a handler, which is dismiss by default and can be
 * swapped by subclasses through onBackPressed. An optional callback set with addCallback runs
 * after every dismissal.
 */
package com.dalviNix.app.extensions

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.view.KeyEvent
import android.view.Window
import android.widget.FrameLayout
import android.content.DialogInterface

open class BaseFullscreenDialog(context: Context, layoutResId: Int) : Dialog(context) {
    protected var callback: (() -> Unit)? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setContentView(layoutResId)
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        onBackPressed{ dismiss() }
    }

    protected fun onBackPressed(handler: () -> Unit) {
        // Each call replaces the previous key listener, so only the most recent handler acts on
        // the back key.
        this.setOnKeyListener { _: DialogInterface, keyCode: Int, event: KeyEvent ->
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // A press sends a key down and a key up; only the key up acts, so each press counts once.
            if (event.action == KeyEvent.ACTION_UP) when (keyCode) {
                KeyEvent.KEYCODE_BACK -> handler.invoke()
                KeyEvent.KEYCODE_VOLUME_UP -> audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND)
                KeyEvent.KEYCODE_VOLUME_DOWN -> audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND)
            }
            // Returning true consumes every key, so volume keys would do nothing unless adjusted
            // by hand above.
            true
        }
    }

    fun addCallback(func: () -> Unit) {
        // Only one callback is kept; a second call replaces the first.
        callback = func
    }

    override fun dismiss() {
        super.dismiss()
        callback?.invoke()
    }
}
