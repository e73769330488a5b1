/*
 * Checks where the splash screen sends the user: to login when nothing is stored, and to the main
 * screen once storeLogin has saved a user id before start.
 */
package com.dalviNix.app.activities

import com.dalviNix.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class SplashActivityTest : AppTest() {

    @Test
    fun withoutStoredLoginOpensLogin() {
        val splash = start(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java.name, nextStarted(splash)?.component?.className)
    }

    @Test
    fun withStoredUserIdOpensMainScreen() {
        storeLogin("101")
        val splash = start(SplashActivity::class.java)
        assertEquals(MainScreenActivity::class.java.name, nextStarted(splash)?.component?.className)
    }
}
