/*
 * An empty class whose companion object is also empty.
 */
package kr.co.callalin.npaccount.web

class GSWeb {
    companion object
}
