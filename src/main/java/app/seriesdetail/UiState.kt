/*
 * Submit outcomes: Idle while working, Success with data, Failure with its exception.
 */
package app.seriesdetail

sealed class UiState {
    object Idle : UiState()
    class Success(val data: Any? = null) : UiState()
    class Failure(e: Exception) : UiState() {
        val throwable: Throwable = e
    }
}
