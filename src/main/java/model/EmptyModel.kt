/*
 * Declares a ViewModel that holds no state and adds no behavior.
 */
package model

import androidx.lifecycle.ViewModel

class EmptyModel : ViewModel()
