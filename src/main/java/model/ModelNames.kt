// The model classes under the names their callers use.
package model

/**
 * Each alias adds only a name, not a type: a Command is a KmmCommand, so two overloads that differ
 * only by these two names clash.
 */
typealias Command = KmmCommand
typealias CommandFilter = KmmCommandFilterRes
typealias EventType = AppTestEventType
typealias ChatUser = KmmUser
typealias InvitedUser = KmmInvitedUser
/**
 * This alias runs the other way: the Kmm-prefixed name is the alias and ParseObject is the target.
 */
typealias KmmParseObject = ParseObject
typealias _ParseError = ParseError
typealias LocalizedStrings = _LocalizedStrings
typealias InstallationFileUrl = _InstallationFileURL
/**
 * These two targets are named by their full package; the others resolve inside package model,
 * since this file has no imports.
 */
typealias BuildSettingOptions = io.lorralor.sharedmodule.model.KmmAppTestBuildSettingOptions
typealias MountpointInfo = io.lorralor.sharedmodule.model._MountpointInfo
typealias RgbaColor = RGBA
typealias Choice = KmmChoice
typealias SpellCheck = KmmSpellCheck
typealias SectionSequence = KmmSectionSequence
typealias SurveySection = KmmSurveySection
typealias SurveyCompletion = KmmSurveyCompletion
typealias CampaignTask = _CampaignTask
typealias CompletedTask = _CompletedTask
typealias RequiredSessionInfo = _RequiredSessionInfo
typealias StatusResult = _StatusResult
typealias StatusStringObject = _StatusStringObject
typealias TotalEarnings = _TotalEarnings
typealias UpcomingCredits = _UpcomingCredits
typealias RoomInfo = _RoomInfo
typealias AutocompleteOptions = _AutocompleteOptions
typealias AutocompleteOptionsContent = _AutocompleteOptionsContent
