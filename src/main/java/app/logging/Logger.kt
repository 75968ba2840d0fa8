package app.logging

typealias Logger = app.util.AlertHelper
