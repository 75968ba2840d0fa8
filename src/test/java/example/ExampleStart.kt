package example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the example game under Robolectric with the stand-in server, on the job and
 * input given as -Djob=... -Dinput=... (see the README).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleStart {
    @Test
    fun start() {
        ExampleHost().use { host ->
            ExampleGame(host).run(System.getProperty("job", "initialize"), System.getProperty("input", ""))
        }
    }
}
