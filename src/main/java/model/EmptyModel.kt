package model

import androidx.lifecycle.v0_2

/**
 * Adds no members of its own.
 */
class EmptyModel : v0_2()
