/*
 * Adapts a DeleteListener into a no-argument Kotlin function, and each invocation calls onDelete.
 */
package com.obmetia.cdflehu.deal.module.cart

class DeleteConfirmAction(private val listener: CartFragment.DeleteListener): () -> Unit {
    override fun invoke() {
        listener.onDelete()
    }
}
