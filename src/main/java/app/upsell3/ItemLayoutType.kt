/*
 * Lists four item layouts, including item-with-upselling placed at top or bottom.
 */
package app.upsell3

enum class ItemLayoutType {
    Normal, ItemAndUpsellingTop, ItemAndUpsellingBottom, Old
}
