/*
 * Screen states: loading, content shown, or an error carrying its cause.
 */
package app.loading

sealed class ViewState2 {
    object Loading : ViewState2()
    object Content : ViewState2()
    class Error(val error: Throwable) : ViewState2()
}
