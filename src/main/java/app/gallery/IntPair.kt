/*
 * Holds two Int values with no equality or other methods.
 */
package app.gallery

class IntPair(val first: Int, val second: Int)
