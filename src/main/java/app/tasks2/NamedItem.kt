/*
 * Minimal Named holding the name it is given at construction.
 */
package app.tasks2

class NamedItem(override val name: String) : Named
