package com.callalin.core_ktx.core.log.constant

/**
 * Integration test codes: a log carrying one marks that step of the integration as reached.
 */
enum class NXPIntegrationTestCode {
    NotDefine,
    ActivateLine,
    ActivateNaverLogin,
    EventKeys,
    Logout,
    LogoutUser,
    ShowBasePlate
}
