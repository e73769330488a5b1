/*
 * Checks that the login screen's stub action starts ComingSoonActivity and that this screen shows
 * the coming_soon string.
 */
package com.dalviNix.app.activities

import android.view.ViewGroup
import android.widget.TextView
import com.dalviNix.app.AppTest
import com.dalviNix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test

class ComingSoonActivityTest : AppTest() {

    @Test
    fun stubActivityShowsComingSoon() {
        val login = start(LoginActivity::class.java)
        login.showStubActivity()
        val intent = nextStarted(login)!!
        assertEquals(ComingSoonActivity::class.java.name, intent.component?.className)
        val soon = start(ComingSoonActivity::class.java, intent)
        // The text is the first child of the first child of the content view, so the test depends
        // on that layout's order.
        val layout = soon.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(soon.getString(R.string.coming_soon), (layout.getChildAt(0) as TextView).text.toString())
    }
}
