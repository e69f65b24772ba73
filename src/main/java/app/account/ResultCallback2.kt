/*
 * In the deletion flow, onError receives the server message, or null for network or HTTP failures.
 */
package app.account

interface ResultCallback2 {
    fun onSuccess()
    fun onError(str : String?)
}
