package kr.co.callalin.npaccount.screenshot

import com.callalin.core_ktx.support.model.NXPUploadScreenshotInfo

/**
 * 스크린샷 업로드에 필요한 정보들을 제공한다.
 *
 * @property imageData 스크린샷을 담은 바이트 데이터
 * @property mediaType 스크린샷의 MediaType
 * @property id ID
 * @property title 이슈 제목
 * @property situation 발생 상황
 * @property location 위치
 */
class NPUploadScreenshotInfo private constructor(
    val imageData: ByteArray,
    val mediaType: NPMediaType,
    override val id: String,
    override val title: String,
    override val situation: String,
    override val location: String
) : NXPUploadScreenshotInfo {

    /**
     * Derived from mediaType so the MIME type and media type cannot disagree.
     */
    override val mimeType: String
        get() = mediaType.mimeType

    /**
     * [NPUploadScreenshotInfo]을 만들기 위한 빌더
     *
     * @property imageData 스크린샷을 담은 바이트 데이터
     * @property mediaType 스크린샷의 MediaType
     * @property id ID
     * @property title 이슈 제목
     * @property situation 발생 상황
     * @property location 위치
     */
    class Builder(private val imageData: ByteArray, private val mediaType: NPMediaType = NPMediaType.IMAGE_PNG) {
        /**
         * Fields never set are sent as empty strings, not null.
         */
        private var id = ""
        private var title = ""
        private var situation = ""
        private var location = ""

        /**
         * The constructor is private, so this builder is the only way to create an instance;
         * mediaType defaults to PNG.
         */
        fun build() = NPUploadScreenshotInfo(imageData, mediaType, id, title, situation, location)
        /**
         * Each setter returns the builder for chaining; calling one twice keeps the last value.
         */
        fun id(id: String) = this.apply { this.id = id }
        fun location(location: String) = this.apply { this.location = location }
        fun situation(situation: String) = this.apply { this.situation = situation }
        fun title(title: String) = this.apply { this.title = title }
    }
}
