package app.enums

typealias PlatformType = enums.PlatformType
typealias ResponseType = enums.CloudKmmResponseType
