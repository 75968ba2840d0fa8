package kr.co.callalin.npaccount.screenshot

import android.content.Context
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.support.NUIScreenshot
import kr.co.callalin.toy.listener.NPListener

object NPScreenshot {
    /**
     * 스크린샷과 이슈 정보를 업로드한다.
     * * 스크린샷은 기기의 화면의 스크린샷 이미지의 바이트 배열과 MimeType을 필요로 한다.
     *
     * @param context 업로드에 사용할 컨텍스트
     * @param info 업로드할 스크린샷과 정보가 포함된 업로드 정보
     * @param listener 파라미터로 정상처리/예외처리 된 응답이 전달된다.
     * 업로드가 성공하게 되면 해당 리스너의 onResult는 기본 응답을 전달하며,
     * 업로드가 실패하게 되면 에러코드/에러메시지를 전달한다.
     */
    fun uploadScreenshot(
        context: Context,
        info: NPUploadScreenshotInfo,
        listener: NPListener,
    ) {
        // The image bytes are passed separately, while the info object supplies the MIME type and
        // issue fields.
        NUIScreenshot().uploadScreenshot(
            context,
            info.imageData,
            info,
            {
                // Success is reported as a default result built with no arguments; failure passes
                // the code, message and detail.
                listener.onResult(NXToyResult())
            },
            { errorCode, errorMessage, detailMessage ->
                listener.onResult(NXToyResult(errorCode, errorMessage, detailMessage))
            })
    }
}
