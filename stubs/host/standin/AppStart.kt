/*
 * The start command of the README: starts the app under Robolectric as Android would and prints
 * the main screen. Its name keeps it out of the test run.
 */
package standin

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        AndroidHost.prepare()
        val activity = AndroidHost.launch().get()
        println(AndroidHost.describe(activity))
    }
}
