/*
 * Holds an instant message's event name and body, both empty by default. ResultSet is an inner
 * class, so each instance refers to its outer result.
 */
package kr.co.callalin.npaccount.livestream.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

class NPInstantMessageResult: NXToyResult() {
    var result: ResultSet = ResultSet()

    inner class ResultSet : NXClassInfo() {
        var eventName: String = ""
        var body: String = ""
    }
}
