/*
 * Holds the current identity behind a fair read-write lock and notifies listeners only when a new
 * identity is unequal to the old one.
 */
package app.analytics3

import java.util.LinkedHashSet
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

internal class IdentityStore {

  private val rwLock = ReentrantReadWriteLock(true)
  private var identity: Identity = Identity()

  private val listenersLock = Any()
  private val listeners = LinkedHashSet<(Identity) -> Unit>()

  fun setIdentity(identity: Identity) {
    val oldIdentity = rwLock.read {
      this.identity
    }
    rwLock.write {
      this.identity = identity
    }
    if (identity != oldIdentity) {
      // Listeners are copied under their lock and called outside it.
      synchronized(listenersLock) {
        listeners.toSet()
      }.forEach { callback ->
        callback(identity)
      }
    }
  }
}
