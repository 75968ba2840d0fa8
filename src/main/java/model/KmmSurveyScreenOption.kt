/*
 * Holds serializable display settings for a screen: four on/off flags, an offset measured from the
 * screen centre, a local space size and a backdrop colour, each with a default.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class serial name is fixed apart from the package, and the four flags pin their keys, so
 * renaming those properties keeps the encoded form; absent keys fall back to defaults when
 * decoding.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSurveyScreenOption")
data class KmmSurveyScreenOption(
    /**
     * 是否显示标题栏
     */
    @SerialName("isShowTitleBar")
    val isShowTitleBar: Boolean = false,

    /**
     * 是否全屏显示
     */
    @SerialName("isFullScreen")
    val isFullScreen: Boolean = true,

    /**
     * 显示关闭按钮
     */
    @SerialName("isShowCloseButton")
    val isShowCloseButton: Boolean = true,

    /**
     * 是否启用关闭输入
     */
    @SerialName("isCloseInputEnabled")
    val isCloseInputEnabled: Boolean = true,

    /**
     * 以屏幕中心为原点的X轴中心偏移量
     */
    val centerOffsetX: Int = 0,

    /**
     * 以屏幕中心为原点的Y轴中心偏移量
     */
    val centerOffsetY: Int = 0,

    /**
     * 本地空间宽度
     */
    val localSpaceWidth: Int = 0,

    /**
     * 本地空间高度
     */
    val localSpaceHeight: Int = 0,

    /**
     * 背景颜色
     */
    val backdropColor: RgbaColor = RgbaColor(0, 0, 0, 204) // 背景颜色
)
