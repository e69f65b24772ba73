/*
 * An Exception holding only a message, with no extra fields.
 */
package com.zalrolix.utils

class MissingCrucialDataException(message: String) : Exception(message)
