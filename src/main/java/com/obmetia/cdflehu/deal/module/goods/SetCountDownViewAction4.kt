/*
 * A file-private singleton callback; invoking it has no effect.
 */
package com.obmetia.cdflehu.deal.module.goods

private object SetCountDownViewAction4 : () -> Unit {
    override fun invoke() {
        // No-op callback
    }
}
