/*
 * An Exception subclass that adds nothing beyond its message.
 */
package com.zalrolix.utils

class BackendException(message: String) : Exception(message)
