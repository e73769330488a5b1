package com.dalviNix.app.dialog

import android.app.Activity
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

// In native graphics windows are visible, so Fresco's view asks for its image.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePreviewActivityTest : AppTest() {

    @Test
    fun previewLoadsTheUrlAndBackClosesIt() {
        Fresco.initialize(context)
        answer("storm.png", MockResponse().setBody(pngBody()))
        val host = start(Activity::class.java)
        ImagePreviewActivity.show(server.url("/img/livecasting/storm.png").toString(), host)
        val intent = nextStarted(host)!!
        assertEquals(ImagePreviewActivity::class.java.name, intent.component?.className)

        val preview = start(ImagePreviewActivity::class.java, intent)
        assertTrue(waitUntil { requestsTo("/img/livecasting/storm.png").isNotEmpty() })
        preview.findViewById<View>(R.id.imagepreview_back).performClick()
        assertTrue(preview.isFinishing)
    }
}
