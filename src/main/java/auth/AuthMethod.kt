package auth

typealias AuthMethod = enums.AuthMethod
