package model

import kotlinx.serialization.Serializable

/**
 * Only endAt may be absent when decoding; it then stays null.
 */
@Serializable
data class KmmAIChatbotTask(
  val title: String, // Tiêu đề mô tả chatbot task
  val chatProjectId: String, // ID của dự án chat mà task liên kết
  val startAt: String, // Thời gian bắt đầu task
  val endAt: String? = null, // Thời gian kết thúc task (có thể null)
  val isFinished: Boolean // Trạng thái hoàn thành của task
) : ParseObject()
