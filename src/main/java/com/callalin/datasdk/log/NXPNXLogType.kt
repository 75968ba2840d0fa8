/*
 * Maps each log kind to the type name used as the log type string; subclasses take their default
 * logType from here.
 */
package com.callalin.datasdk.log

enum class NXPNXLogType(val logType: String) {
    Initialize("initialize"),

    InternalStage("NXLog_InternalStage"),
    SystemSnapshot("NXLog_SystemSnapshotM"),
    Summary("NXLog_SdkSummary"),
    InputEvent("NXLog_InputEventSequenceM"),
    DeviceSenso("NXLog_DeviceSensor"),
    Exception("NXLog_Exception"),

    Stage("NXLog_Stage"),
    Error("NXLog_Error"),
    DevLog("NXLog_DevLog"),
    Funnel("NXLog_Funnel"),
}
