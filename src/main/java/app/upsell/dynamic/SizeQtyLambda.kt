/*
 * Int callback that ignores its argument and calls owner.refresh().
 */
package app.upsell.dynamic

class SizeQtyLambda(
    val owner: SizeQuantityBuilder,

    ) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        owner.refresh()
    }
}
