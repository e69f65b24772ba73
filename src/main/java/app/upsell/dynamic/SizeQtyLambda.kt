package app.upsell.dynamic

import app.runtime.LambdaBase

class SizeQtyLambda(
    val owner: SizeQuantityBuilder,

    ) : Function1<Int, Unit>, LambdaBase(1) {
    /**
     * The Int argument is ignored; every call just refreshes the owner.
     */
    override fun invoke(p1: Int) {
        owner.refresh()
    }
}
