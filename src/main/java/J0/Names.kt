// Shrunk name of the ktor client engine.
package J0

typealias a_2 = io.ktor.client.engine.okhttp.OkHttp
