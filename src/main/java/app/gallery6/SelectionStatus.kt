/*
 * Three overall selection statuses: select all, clear selection, or none.
 */
package app.gallery6

enum class SelectionStatus{
    STATUS_SELECT_ALL, STATUS_CLEAR_SELECT, STAUS_NONE
}
