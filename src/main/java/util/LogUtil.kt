/*
 * LogUtil is app.util.AlertHelper itself, not a wrapper or a subclass.
 */
package util

typealias LogUtil = app.util.AlertHelper
