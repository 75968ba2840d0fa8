/*
 * Defines log categories as enums. Each constant passes its sub name to the constructor, while
 * major is one fixed string for each enum. NXPLogcatLogger shows a category as [major/sub].
 */
package com.callalin.core_ktx.core.log.model

/**
 * Category of a log: [major] names the area, [sub] the feature inside it.
 */
interface NXPLogCategory {
    val major: String
    val sub: String
}

enum class DefaultCategory(override val sub: String) : NXPLogCategory {
    NONE("none"), COMMON("common");

    /**
     * major holds the same value for every constant, so DefaultCategory.COMMON gives major
     * "default" and sub "common".
     */
    override val major = "default"
}

enum class Authentication(override val sub: String) : NXPLogCategory {
    /**
     * Authentication.TERMS and Policy.TERMS share the sub "terms", so only major tells them apart.
     */
    AUTHENTICATION("authentication"), ACCOUNT("account"), SHOW_ACCOUNT_MENU("showAccountMenu"), TERMS("terms");

    override val major = "authentication"
}

enum class Store(override val sub: String) : NXPLogCategory {
    SDK("sdk"), VENDOR("vendor"), BILLING("billing"), RESTORE("restore"), STAMP("stamp"), DELIVERY("delivery");

    override val major = "store"
}

enum class Push(override val sub: String) : NXPLogCategory {
    PUSH("push"), LOCAL_PUSH("localPush"), RICH_PUSH("richPush"), ACTIVITY_DETECTION_PUSH("activityDetectionPush");

    override val major = "push"
}

enum class OBD(override val sub: String) : NXPLogCategory {
    /**
     * The enum and its only constant share the name OBD, and major and sub are both "obd".
     */
    OBD("obd");

    override val major = "obd"
}

enum class Promotion(override val sub: String) : NXPLogCategory {
    EventBuilder("eventBuilder"), QR_CODE("qrCode");

    override val major = "promotion"
}

enum class Policy(override val sub: String) : NXPLogCategory {
    OPEN_API("openApi"), REQUEST_PERMISSION("requestPermission"), TERMS("terms");

    override val major = "policy"
}

enum class Community(override val sub: String) : NXPLogCategory {
    COMMUNITY("community");

    override val major = "community"
}

enum class Operate(override val sub: String) : NXPLogCategory {
    BASE_PLATE("basePlate"), USER_CONSENT_POPUP("userConsentPopup");

    override val major = "operate"
}

enum class Web(override val sub: String) : NXPLogCategory {
    WEB_VIEW("webView");

    override val major = "web"
}

enum class Service(override val sub: String) : NXPLogCategory {
    GAME_INFO("gameInfo");

    override val major = "service"
}

enum class Security(override val sub: String) : NXPLogCategory {
    GS_API_KEYS("gsApiKeys");

    override val major = "security"
}

enum class Analytics(override val sub: String) : NXPLogCategory {
    EVENT_KEYS("eventKeys");

    /**
     * As in every enum here, major is declared after the constants, so it is the same for
     * EVENT_KEYS and for any constant added later.
     */
    override val major = "analytics"
}
