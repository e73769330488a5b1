/*
 * Checks the full screen image preview. show() builds an intent for ImagePreviewActivity from a
 * URL, and the started preview downloads that URL through Fresco and draws it. The back button
 * finishes it, and the second test checks that each intent keeps its own URL.
 */
package com.dalviNix.app.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import com.dalviNix.app.fragments.pngBody
import com.facebook.drawee.backends.pipeline.Fresco
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage

// In native graphics windows are visible, so Fresco's view asks for its image.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePreviewActivityTest : AppTest() {

    @Test
    fun previewLoadsTheUrlAndBackClosesIt() {
        // Fresco must be initialized before the preview layout inflates its drawee views.
        Fresco.initialize(context)
        // A solid red 4 by 4 image, sent as a PNG body, so any decoded pixel the view draws is
        // red.
        val red = BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { createGraphics().apply { color = java.awt.Color.RED; fillRect(0, 0, 4, 4) } }
        answer("storm.png", MockResponse().setBody(pngBody(red)))
        val host = start(Activity::class.java)
        // A mock server URL keeps the download local and recorded, so requestsTo can see it.
        ImagePreviewActivity.show(server.url("/img/livecasting/storm.png").toString(), host)
        val intent = nextStarted(host)!!
        assertEquals(ImagePreviewActivity::class.java.name, intent.component?.className)

        // The preview is started with the intent that show() produced, as the system would start
        // it.
        val preview = start(ImagePreviewActivity::class.java, intent)
        assertTrue(waitUntil { requestsTo("/img/livecasting/storm.png").isNotEmpty() })
        // The downloaded image is decoded and drawn: the middle of the screen turns its red.
        val screen = preview.window.decorView
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        assertTrue(waitUntil { screen.draw(Canvas(shot)); shot.getPixel(shot.width / 2, shot.height / 2) == Color.RED })
        preview.findViewById<View>(R.id.imagepreview_back).performClick()
        assertTrue(preview.isFinishing)
    }

    @Test
    fun aPreviewShowsItsOwnImageAfterAnotherWasOpened() {
        Fresco.initialize(context)
        val host = start(Activity::class.java)
        ImagePreviewActivity.show(server.url("/img/a.png").toString(), host)
        val first = nextStarted(host)!!
        ImagePreviewActivity.show(server.url("/img/b.png").toString(), host)
        // Started with the first intent after a second show() call, the preview must still request
        // a.png, so it takes its URL from its own intent.
        start(ImagePreviewActivity::class.java, first)
        assertTrue(waitUntil { requestsTo("/img/a.png").isNotEmpty() })
    }
}
