/*
 * Shows a flash-sale screen with a horizontal strip of sale groups above a vertical list of goods,
 * plus a countdown for the selected group. initData reads the group id and an optional goods id
 * from the intent extras, then asks the view model to load. Three LiveData observers drive the
 * screen: the group list switches between the sold-out layout and the normal one, curGroup sets
 * gid and state and starts the timer, and the goods list refreshes the adapter and scrolls to and
 * highlights the requested goods. The gid and state fields are shared by the observers, the timer,
 * exposure tracking and both adapters, so the adapters built in initView must exist before any
 * LiveData emits.
 */
package com.obmetia.cdflehu.shopguide.module.flashsale

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmetia.cdflehu.base.util.OnExposeListener
import com.obmetia.cdflehu.base.util.RecyclerViewExposeHelper
import com.obmetia.cdflehu.base.util.dp
import com.obmetia.cdflehu.base.view.BaseVMActivity
import com.obmetia.cdflehu.base.widget.recycleview.RecyclerViewVItemDecoration
import com.obmetia.cdflehu.shopguide.R
import com.obmetia.cdflehu.shopguide.common.track.ShopGuideTrackUtil
import com.obmetia.cdflehu.shopguide.module.flashsale.adapter.FlashSaleAdapter
import com.obmetia.cdflehu.shopguide.module.flashsale.adapter.GroupAdapter
import com.obmetia.cdflehu.shopguide.module.flashsale.view.SpeedyLinearLayoutManager
import com.obmetia.cdflehu.shopguide.module.flashsale.vm.FlashSaleViewModel
import com.obmetia.cdflehu.xlog.CLog
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.flash_sale_list_activity.*

import org.json.JSONObject
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/lehu/flashSale")
class FlashSaleListActivity : BaseVMActivity<FlashSaleViewModel>() {
    private val layoutId: Int = R.layout.flash_sale_list_activity
    private lateinit var footView: View
    private lateinit var flashSaleAdapter: FlashSaleAdapter
    private lateinit var groupAdapter: GroupAdapter
    /**
     * Seconds until the next boundary: the start while not started, the end while running.
     * startTimer sets it and initTimer turns it into milliseconds.
     */
    private var limitSeconds : Long = 0//秒
    /**
     * Copied into flashSaleAdapter after every goods or group update so rows bind with the current
     * phase.
     */
    private var state = 0 //0未开始，1进行中，2已结束

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        super.initView()
        initTitleView()
        initGroupRcy()
        initFlashSaleRcy()

    }

    private fun initTitleView(){
        imgBack.setOnClickListener {
            finish()
        }
    }

    private fun initGroupRcy(){
        groupAdapter = GroupAdapter(null,mViewModel)
        groupRcy.adapter = groupAdapter
        groupRcy.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
    }

    private fun initFlashSaleRcy(){
        // Inflated without a parent and added as a footer, so it sits after every goods row and
        // takes positions past the goods count.
        footView = LayoutInflater.from(this).inflate(R.layout.layout_footer_flash_sale, null)
        flashSaleAdapter = FlashSaleAdapter(null)
        flashSaleAdapter.addFooterView(footView)
        // startAnim casts this layout manager to SpeedyLinearLayoutManager, so swapping the type
        // here breaks that cast.
        goodsRcy.layoutManager = SpeedyLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        goodsRcy.adapter = flashSaleAdapter
        goodsRcy.addItemDecoration(RecyclerViewVItemDecoration(10.dp))

        mExpHelper = RecyclerViewExposeHelper(goodsRcy, object : OnExposeListener {
            override fun onItemExpose(
                view: View,
                position: Int,
                logicVisible: Boolean,
                needExposePoint: Boolean
            ) {
                if (needExposePoint){
                    // For example, gid 12 and position 3 give the key SecondSalesExposure12_3.
                    val exposureKey = "SecondSalesExposure${gid}_$position"
                    // Only goods rows are reported, not the footer. Keys hold the gid and the
                    // position, so each position is reported once per group.
                    if (position >= 0 && position < (mViewModel.mFlashSaleGoods.value?.size ?: 0) && trackRecord[exposureKey] != true){
                        trackRecord[exposureKey] = true
                        val leFoxID = mViewModel.mFlashSaleGoods.value?.get(position)?.leFoxID
                        CLog.e("曝光item","${exposureKey} ${gid} ${leFoxID}")
                        ShopGuideTrackUtil.trackSecondSalesExposure(this@FlashSaleListActivity, gid.toString(),leFoxID)
                    }
                }
            }

        })

    }
    /**
     * Goods row to scroll to and flash. An empty string, used when the extra is absent, makes
     * startAnim do nothing.
     */
    var goodsId: String? = null
    /**
     * Set once a highlight has started, so later goods updates such as a timer reload don't repeat
     * it.
     */
    var isAnimShow = false
    override fun initData() {
        super.initData()

        // A missing flashId gives 0, while a non-numeric one makes toLong throw.
        gid = intent?.extras?.getString("flashId")?.toLong() ?: 0
        goodsId = intent?.extras?.getString("goodsID") ?: ""
        // Hidden again in the curGroup observer once the first group arrives.
        showDefaultLoading()
        mViewModel.getFlashSaleList(gid)

    }

    override fun initDataObserver() {
        super.initDataObserver()
        mViewModel.mFlashSaleGoods.observe(this, Observer {
            // State is set before setNewData so that the new rows bind with it.
            flashSaleAdapter.state = state
            flashSaleAdapter.setNewData(it)

            startAnim()
        })

        mViewModel.curGroup.observe(this, Observer {
            // Switching groups replaces gid, which moves exposure keys, the seckill_id property
            // and the timer reload to the new group.
            gid = it?.gid ?: 0
            flashSaleAdapter.gid = gid
            groupAdapter.notifyDataSetChanged()
            // Missing times count as 0. startTimer sets state here before the next lines copy it
            // into the adapter.
            startTimer(it?.startTimeSeconds ?: 0, it?.endTimeSeconds ?: 0, mViewModel.mServerTime)
            flashSaleAdapter.state = state
            flashSaleAdapter.notifyDataSetChanged()
            hideDefaultLoading()
        })

        mViewModel.mGroupList.observe(this, Observer {
            // An empty list shows the sold-out layout, while a null list takes the else branch and
            // passes null to setNewData.
            if (it != null && it.isEmpty()){
                setSaleOutState(true)
            }else{
                setSaleOutState(false)
                groupAdapter.setNewData(it)
            }

        })
    }

    private fun startAnim(){
        // The 100 ms delay gives the list time to lay out the new rows before getViewByPosition
        // looks them up.
        goodsRcy.postDelayed({
            if (!isAnimShow){
                if (null!=goodsId && !goodsId.isNullOrBlank()){
                    var position = findGoodsIdPosition()
                    // Positions 0 and 1 are highlighted in place without scrolling. When nothing
                    // matches, findGoodsIdPosition returns -1 and no row is highlighted.
                    if (position > 1){
                        (goodsRcy.layoutManager as SpeedyLinearLayoutManager).smoothScrollToPosition(goodsRcy,RecyclerView.State(),position)
                        // The highlight waits until the smooth scroll settles, and the listener
                        // removes itself at the first idle state so it runs only once.
                        goodsRcy.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(recyclerView, newState)
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    if (!isAnimShow){
                                        // The target row is on screen now, so it is flashed after
                                        // a short 100 ms pause.
                                        heightLightAnim(position,100)
                                        isAnimShow = true
                                    }
                                    recyclerView.removeOnScrollListener(this)
                                }
                            }
                        })
                    }else if (position >= 0){
                        isAnimShow = true
                        heightLightAnim(position,0)
                    }

                }
            }

        },100)


    }

    /**
     * Finds the animBg overlay in the row and does nothing when the row isn't attached. Timeline
     * with delay 100: the overlay becomes visible at 100 ms, fades from opaque to clear from 2100
     * to 3100 ms, then is hidden.
     */
    fun heightLightAnim(position: Int,delay: Long){
        val view1 = flashSaleAdapter.getViewByPosition(goodsRcy, position, R.id.animBg)
        view1?.let { view ->
            view.postDelayed({
                view.visibility = View.VISIBLE
                view.postDelayed({
                    val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
                    alphaAnimation.duration = 1000
                    view.startAnimation(alphaAnimation)
                    alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {}
                        override fun onAnimationEnd(animation: Animation?) {
                            // Without fillAfter the view snaps back to full alpha after the fade,
                            // so it is set to GONE to keep it hidden.
                            view.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }


                    })
                },2000)
            },delay)

        }
    }
    // Position of the last goods entry matching goodsId, or -1
    private fun findGoodsIdPosition():Int{
        var position = -1
        mViewModel.mFlashSaleGoods.value?.forEachIndexed { index, goods ->
            if (goods.goodsID == goodsId){
                position = index
            }
        }
        return position
    }

    /**
     * In immersive mode the content is not fitted to the system windows and both bars are
     * transparent. Otherwise the content is fitted and the bars use the primary color, with dark
     * status bar icons in both cases.
     */
    override fun initStatusBar() {
        ImmersionBar.with(this)
            .apply {
                setImmersive(true)
                fitsSystemWindows(!isImmersive())
                statusBarColor(if (this@FlashSaleListActivity.isImmersive()) com.obmetia.cdflehu.base.R.color.transparent else com.obmetia.cdflehu.base.R.color.colorPrimary)
                navigationBarColor(if (this@FlashSaleListActivity.isImmersive()) com.obmetia.cdflehu.base.R.color.transparent else com.obmetia.cdflehu.base.R.color.colorPrimary)
                statusBarDarkFont(true)
            }.init()
    }

    private var mExpHelper: RecyclerViewExposeHelper? = null
    var gid : Long = 0
    /**
     * Exposure keys already reported. It is never cleared, so returning to an earlier group
     * doesn't report its rows again.
     */
    val trackRecord = mutableMapOf<String, Boolean>()


    override fun getTrackProperties(): JSONObject {
        val properties = super.getTrackProperties()
        // Reports the current gid, which follows the selected group.
        properties.put("seckill_id", gid.toString())
        return properties
    }

    override fun getPageName(): String {
        return "second_sales"
    }

    /**
     * Both ends are inclusive. With start 1000 and end 2000: server 1500 gives state 1 and 500 s,
     * server 900 gives state 0 and 100 s, server 2500 gives state 2 and starts no timer.
     */
    fun startTimer(starTime: Long, endTime: Long, serverTime: Long) {
        if (serverTime in starTime..endTime) {//进行中
            state = 1
            limitSeconds = endTime - serverTime
            initTimer()
        }else if (serverTime > endTime){//已结束
            state = 2
        }else if(serverTime < starTime){ //未开始
            state = 0
            limitSeconds =  starTime - serverTime
            initTimer()
        }
    }

    private var countDownTimer: CountDownTimer? = null
    fun initTimer() {
        // Only one countdown may run, so a group switch cancels the previous one before a new one
        // starts.
        if (null != countDownTimer) {
            countDownTimer?.cancel()
        }
        // Runs for limitSeconds worth of milliseconds and ticks once per second.
        countDownTimer = object : CountDownTimer(limitSeconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished < 1) {//结束后不回调，主动回调finish
                    countDownTimer?.onFinish()
                    return
                } else {
                    // Before the start the label counts down to the session start, while running
                    // it counts down to the session end, and in any other state it is hidden.
                    when (state) {
                        0 -> {
                            tvTimer.visibility = View.VISIBLE
                            tvTimer.text =
                                "距离本场开始还有 ${mViewModel?.formatTime(millisUntilFinished)}"
                        }
                        1 -> {
                            tvTimer.visibility = View.VISIBLE
                            tvTimer.text =
                                "距离本场结束还有 ${mViewModel?.formatTime(millisUntilFinished)}"
                        }
                        else -> {
                            tvTimer.visibility = View.INVISIBLE
                        }
                    }
                }
            }

            // Only a not-started countdown reloads, so the group returns in its running phase;
            // when a running one ends, nothing reloads.
            override fun onFinish() {
                if (state == 0) {
                    mViewModel.getFlashSaleList(gid)
                }
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled so no more ticks touch tvTimer after the views are gone.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Shows either the sold-out image and tips or the normal lines, lists and timer, and hides the
     * other set.
     */
    fun setSaleOutState(isSaleOut:Boolean){
        if (isSaleOut){
            imgSaleOut.visibility = View.VISIBLE
            tvSaleOutTips1.visibility = View.VISIBLE
            tvSaleOutTips2.visibility = View.VISIBLE
            line.visibility = View.GONE
            groupRcy.visibility = View.GONE
            tvTimer.visibility = View.GONE
            goodsRcy.visibility = View.GONE
        }else{
            imgSaleOut.visibility = View.GONE
            tvSaleOutTips1.visibility = View.GONE
            tvSaleOutTips2.visibility = View.GONE
            line.visibility = View.VISIBLE
            groupRcy.visibility = View.VISIBLE
            tvTimer.visibility = View.VISIBLE
            goodsRcy.visibility = View.VISIBLE
        }
    }
    /**
     * Any reported error falls back to the sold-out layout.
     */
    override fun showError(msg: String, key: String) {
        super.showError(msg, key)
        setSaleOutState(true)

    }


}
