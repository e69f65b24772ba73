/*
 * Four load-more states; declaration order fixes each constant's ordinal.
 */
package app.loadmore2

/**
 * 加载更多状态值
 */
enum class LoadMoreState() {
    Complete, Loading, Fail, End
}
