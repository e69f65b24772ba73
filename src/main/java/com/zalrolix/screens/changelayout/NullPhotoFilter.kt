/*
 * Predicate that is true only for a null GalnoVio.
 */
package com.zalrolix.screens.changelayout

import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio

object NullPhotoFilter: (GalnoVio?) -> Boolean{
    override fun invoke(it: GalnoVio?): Boolean {
        return it == null
    }
}
