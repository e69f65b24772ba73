/*
 * Contract for any object that exposes a read-only string name.
 */
package app.tasks2

interface Named
{
    val name: String
}
