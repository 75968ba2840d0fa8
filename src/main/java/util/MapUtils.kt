/*
 * MapUtils names app.cloud.SharedService, and ByteArrayConverter names app.util.AlertHelper, the
 * same target as LogUtil.
 */
package util

typealias MapUtils = app.cloud.SharedService
typealias ByteArrayConverter = app.util.AlertHelper
