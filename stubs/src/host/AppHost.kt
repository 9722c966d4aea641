package host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.gr.buirai.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Stands in for the device: starts MainActivity under Robolectric against the backend at the
 * "buirai.baseUrl" setting (default http://127.0.0.1:8080), lets it run for "app.seconds" (default 5)
 * and writes what the screen shows to target/app-screen.png.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun run() {
        if (System.getProperty("buirai.baseUrl").isNullOrBlank()) {
            System.setProperty("buirai.baseUrl", "http://127.0.0.1:8080")
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val until = System.currentTimeMillis() + 1000 * System.getProperty("app.seconds", "5").toLong()
        // The app's network replies arrive on other threads and are handed to the main looper.
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/app-screen.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${out.absolutePath}")
    }
}
