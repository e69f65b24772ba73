/*
 * Three item selection states; GalleryItem.state starts at STATE_NONE.
 */
package app.gallery6

enum class SelectionState {
    STATE_NONE, STATE_SELECTED, STATE_ALREADY_SELECTED
}
