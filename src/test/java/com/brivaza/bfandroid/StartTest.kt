package com.brivaza.bfandroid

import android.graphics.Bitmap
import android.graphics.Canvas
import com.brivaza.bfandroid.AppRun.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start: the content stand-in, then the launcher; a screenshot of the main screen and its texts. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class StartTest {
    /**
     * Native graphics draw real pixels, so the screenshot shows the screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        val main = AppRun.mainScreen()
        val decor = main.window.decorView
        val shown = texts(decor)
        println("Texts on screen:\n" + shown.joinToString("\n") { "  $it" })
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        // The path comes from the screenshot system property, with target/main-screen.png as the
        // default.
        File(System.getProperty("screenshot", "target/main-screen.png")).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Texts come in view tree order: the heading and two rows first, then the seven tabs at
        // the end.
        assertEquals(listOf("Home", "June 01, 2024", "LIVE", "City vs United", "Football", "May 01, 2024", "LIVE", "Morning Headlines Live"),
            shown.take(8))
        assertEquals(listOf("Live Now", "Coming Up", "On Demand", "Channels", "Schedules", "Apps", "News"), shown.takeLast(7))
    }
}
