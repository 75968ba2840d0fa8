package app.config

typealias SystemType = enums.SystemType
