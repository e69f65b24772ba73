/*
 * Names five page kinds, from sign-in and root to container and other.
 */
package app.gallery6

enum class PageType {
    PAGE_SIGN_IN, PAGE_ROOT, PAGE_SECONDARY, PAGE_CONTAINER, PAGE_OTHER
}
