package example

import android.app.Activity

/**
 * The game's Activity: the host the SDK is called from.
 */
class ExampleGameActivity : Activity()
