/*
 * Holds one process-wide list item width, starting at zero.
 */
package app.layout2

// 保存列表项的宽度
object ItemWidthHolder {
    var itemWidth = 0
}
