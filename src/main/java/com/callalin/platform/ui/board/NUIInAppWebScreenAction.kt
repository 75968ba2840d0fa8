package com.callalin.platform.ui.board

import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest

// IN - App Web View Controller 동작 을 정의, 서로 다른 동작임은 맞으나 해당 인터페이스를 구현(implement) 한다는 것은 동일함
public sealed interface NUIInAppWebScreenAction {
    /**
     * IDLE is the flow's initial value. Because these are data types, equal actions are not
     * re-emitted by the StateFlow.
     */
    public data object IDLE : NUIInAppWebScreenAction
    public data class SETTING(val settings: NUIWebSettings) : NUIInAppWebScreenAction
    public data class LOAD(val request: NUIWebURLRequest) : NUIInAppWebScreenAction
    public data object REFRESH : NUIInAppWebScreenAction
    public data object CLOSE : NUIInAppWebScreenAction
    public data object GO_BACK : NUIInAppWebScreenAction
}
