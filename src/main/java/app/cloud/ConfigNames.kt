// The one configuration and the one data store under the names their callers use.
package app.cloud

typealias ToySdkConfig = SdkConfig
typealias SessionConfig = SdkConfig
typealias AppSession = SdkConfig
typealias ThinkerDataManager = ChatStore
typealias JsonProvider = CloudClient
typealias SurveyChecker = SurveyManager2
