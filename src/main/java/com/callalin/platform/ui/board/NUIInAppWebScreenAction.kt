package com.callalin.platform.ui.board

import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest

// IN - App Web View Controller 동작 을 정의, 서로 다른 동작임은 맞으나 해당 인터페이스를 구현(implement) 한다는 것은 동일함
public sealed interface NUIInAppWebScreenAction {
    /**
     * IDLE is the flow's initial value. The StateFlow does not re-emit an action equal to the
     * current one, so LOAD and GO_BACK are plain classes: each load and each back is a new action.
     */
    public data object IDLE : NUIInAppWebScreenAction
    public data class SETTING(val settings: NUIWebSettings) : NUIInAppWebScreenAction
    public class LOAD(val request: NUIWebURLRequest) : NUIInAppWebScreenAction
    public data object REFRESH : NUIInAppWebScreenAction
    public data object CLOSE : NUIInAppWebScreenAction
    public class GO_BACK : NUIInAppWebScreenAction
}
