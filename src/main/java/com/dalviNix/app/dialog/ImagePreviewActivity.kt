/*
 * Full-screen image viewer. show packs the URL into an Intent and starts the activity. onCreate
 * reads the URL back, parses it into a Uri for the zoomable PhotoDraweeView, and wires the back
 * button to finish.
 */
package com.dalviNix.app.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView

import com.dalviNix.app.R
import com.dalviNix.app.base.BaseActivity

import me.relex.photodraweeview.PhotoDraweeView

class ImagePreviewActivity : BaseActivity() {

    companion object {
        /**
         * The URL travels in the Intent, so an activity the system restores still has it.
         */
        private const val URL = "url"

        fun show(url: String, context: Context) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(URL, url)
            // With FLAG_ACTIVITY_CLEAR_TOP, if a preview is already in the task, the activities
            // above it are closed instead of more being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_image_preview)
        findViewById<PhotoDraweeView>(R.id.imagepreview_image).setPhotoUri(Uri.parse(intent.getStringExtra(URL)))
        findViewById<ImageView>(R.id.imagepreview_back).setOnClickListener { finish() }
    }
}
