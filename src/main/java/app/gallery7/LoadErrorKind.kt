/*
 * Categories of image load failure produced by the Glide error classifier.
 */
package app.gallery7

enum class LoadErrorKind {
    TIMEOUT,
    EXPIRED,  // 403
    NOT_FOUND,  // 404
    OTHER
}
