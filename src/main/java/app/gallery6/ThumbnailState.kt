/*
 * Three thumbnail display states: full, half, or gone.
 */
package app.gallery6

enum class ThumbnailState{
    STATE_FULL,
    STATE_HALF,
    STATE_GONE
}
