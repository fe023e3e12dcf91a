package com.obdaro.android.mln

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.testing.AppLauncher
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric, as the device would, against the stub server that must be
 * running: prints the home screen's visible texts and saves a screenshot. With -Dpush=TEXT it then
 * delivers that push as the push provider would and prints the texts again. Not a test (surefire's
 * default includes skip it); run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Launcher {

    @Test
    fun start() {
        val home = AppLauncher.startHome()
        AppLauncher.firstStory(home)
        val screen = home.window.decorView
        printTexts(screen)
        val shot = File("target/launcher/home.png").absoluteFile
        shot.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $shot")
        System.getProperty("push")?.let { push ->
            AppLauncher.deliverPush(push)
            AppLauncher.idleUntil { ArrayList<View>().also { screen.findViewsWithText(it, push, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }
            println("After the push:")
            printTexts(screen)
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
