/*
 * Declares an open class with no members, so it can be subclassed.
 */
package sequences

public open class SequenceHolder
