package enums

/** Who runs the SDK: the tester app, the app-test SDK or patcher, or the game toy SDK. */
enum class SystemType { APP, APP_TEST_SDK, APP_TEST_PATCHER, TOY_SDK }
