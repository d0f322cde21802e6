/*
 * Hosts the cart screen: it sets a window feature, inflates its layout, then puts a cart fragment
 * in the content container. A fragment already held by the fragment manager is reused and shown;
 * otherwise a new one is created and added. Either way it is flagged to load again.
 */
package com.obmetia.cdflehu.deal.module.cart

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.deal.R
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import com.alibaba.android.arouter.facade.annotation.Route

@SensorsDataIgnoreTrackAppViewScreen
@Route(path = "/deal/cart")
class CartActivity : BaseActivity() {

    var cartFragment: CartFragment? = null
    override fun getLayoutId(): Int = R.layout.cart_activity

    override fun setContentView() {
        // A window feature must be requested before the content view is set.
        supportRequestWindowFeature(1)
        setContentView(getLayoutId())
    }

    override fun initView() {
        super.initView()
        initFragment()
    }

    private fun initFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        if (cartFragment == null) {
            // After the activity is recreated, the fragment manager may already hold the fragment,
            // so it is reused instead of adding a second one.
            cartFragment = supportFragmentManager.findFragmentById(R.id.content) as? CartFragment
        }
        if (cartFragment == null) {
            cartFragment = CartFragment.newInstance(true , "/deal/cart")
            cartFragment?.view?.findViewById<AppCompatImageView>(R.id.imgBack)?.visibility = View.VISIBLE
            cartFragment?.let { transaction.add(R.id.content, it) }
        } else {
            cartFragment?.let { transaction.show(it) }
        }
        cartFragment?.needRepeatLoad = true
        transaction.commit()
    }

    override fun getPageName(): String {
        return "cart"
    }
}
