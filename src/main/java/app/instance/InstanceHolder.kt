/*
 * Exposes one InstanceHolder through a synchronized lazy, created on the first read of
 * instance.value.
 */
package app.instance

class InstanceHolder {
    companion object {
        val instance = lazy { InstanceHolder() }
    }
}
