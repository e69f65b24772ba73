/*
 * Copies an identity's fields, lets property actions edit the user properties, and on send writes
 * a rebuilt identity to the store.
 */
package app.analytics3

internal class IdentifyBuilder(
  identity: Identity,
  private val store: IdentityStore,
) {
  private var userId = identity.userId
  private var deviceId = identity.deviceId
  private var userProperties = identity.userProperties

  fun send() {
    val identity = Identity(
      userId = userId,
      deviceId = deviceId,
      userProperties = userProperties,
    )
    store.setIdentity(identity)
  }

  fun applyActions(actions: Map<String, Map<String, Any?>>): IdentifyBuilder {
    userProperties = userProperties.toMutableMap().apply {
      // Actions run in map iteration order and unknown names are ignored, so $set {a: 1} followed
      // by $clearAll leaves no properties.
      actions.forEach { (action, properties) ->
        when (action) {
          "\$set" -> putAll(properties)
          "\$unset" -> properties.keys.forEach { remove(it) }
          "\$clearAll" -> {
            clear()
          }
        }
      }
    }
    return this
  }
}
