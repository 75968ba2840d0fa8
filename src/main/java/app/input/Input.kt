package app.input

typealias KeyboardType = enums.KeyboardType
typealias CapitalizationType = enums.CapitalizationType
