/*
 * Eight push kinds; ordinal and entries follow this declared order.
 */
package model

enum class PushNotificationType { SUSPEND, SURVEY, PROJECT, GIG, CHAT, FORUM, ANNOUNCEMENT, PROJECT_DETAIL }
