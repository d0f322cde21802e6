/*
 * Connects the coupon, gift card and allowance screens to MyCouponRepository. Each public method
 * runs its repository work inside initiateRequest, passing the shared loadState, and stores the
 * result in a MutableLiveData of its own that views observe. Most methods make one repository call
 * and store its result as returned. getGiftCart, allowanceCreateList and allowanceSubList instead
 * make two calls one after the other on Dispatchers.IO and merge them into one response object.
 * Only the first-page allowance loads fetch the allowance balance, and later pages go to separate
 * "More" fields.
 */
package com.obmetia.cdflehu.deal.module.coupon.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceCreateEntity
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceListResp
import com.obmetia.cdflehu.deal.module.coupon.bean.AllowanceSubEntity
import com.obmetia.cdflehu.deal.module.coupon.bean.BindGiftCardReq
import com.obmetia.cdflehu.deal.module.coupon.bean.ExchangeCouponReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardUsageRecordReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCardUsageRecordResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiftCartEntity
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardDetailReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordItem
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordListReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardRecordListResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardReq
import com.obmetia.cdflehu.deal.module.coupon.bean.GiveGiftCardResp
import com.obmetia.cdflehu.deal.module.coupon.bean.GreetingListResp
import com.obmetia.cdflehu.deal.module.coupon.bean.ModifyGiftMemoReq
import com.obmetia.cdflehu.deal.module.coupon.bean.MyCouponReq
import com.obmetia.cdflehu.deal.module.coupon.bean.MyCouponResp
import com.obmetia.cdflehu.deal.module.coupon.bean.PrepaidCardResp
import com.obmetia.cdflehu.deal.module.coupon.repository.MyCouponRepository
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CouponViewModel : BaseViewModel<MyCouponRepository>() {

    /**
     * Every field is a var, so assigning a new MutableLiveData to one would leave existing
     * observers watching the old instance. Results are delivered by setting value, which replaces
     * the previous result.
     */
    var mMyCouponList = MutableLiveData<MyCouponResp>()

    var mExchangeCouponResult = MutableLiveData<CommonBody>()

    // 余额查询
    var mGiftCartLiveData = MutableLiveData<GiftCardResp>()

    // 赠品卡列表
    var mGiftCardListData = MutableLiveData<List<GiftCartEntity>>()

    // 绑卡
    var mBindCardLiveData = MutableLiveData<String>()

    // 查询赠品卡账户信息
    var mPrepaidCardAccountLiveData = MutableLiveData<PrepaidCardResp>()

    // 祝福语
    var mGreetingListRespLiveData = MutableLiveData<GreetingListResp>()

    //  赠送赠品卡
    var mSendGiftLiveData = MutableLiveData<GiveGiftCardResp>()

    //  获取赠送赠品卡记录列表
    var mGiveGiftCardRecordListLiveData = MutableLiveData<GiveGiftCardRecordListResp>()

    //  修改赠送赠品卡记录的祝福语
    var mModifyGiftMemoLiveData = MutableLiveData<Any>()

    //  查询用卡记录
    var mGiftCardUsageRecordLiveData = MutableLiveData<GiftCardUsageRecordResp>()

    //  获取赠送赠品卡记录详情
    var mGiveGiftCardDetailLiveData = MutableLiveData<GiveGiftCardRecordItem>()

    //  赠送赠品卡取消赠送
    var mGiveGiftCardCancelLiveData = MutableLiveData<String>()

    //  补贴额度创建列表
    var mAllowanceCreateListLiveData = MutableLiveData<AllowanceListResp<AllowanceCreateEntity>>()

    //  补贴额度创建列表(更多)
    var mAllowanceCreateMoreListLiveData = MutableLiveData<AllowanceListResp<AllowanceCreateEntity>>()

    //  补贴额度消费列表
    var mAllowanceSubListLiveData = MutableLiveData<AllowanceListResp<AllowanceSubEntity>>()

    //  补贴额度消费列表(更多)
    var mAllowanceSubMoreListLiveData = MutableLiveData<AllowanceListResp<AllowanceSubEntity>>()

    fun getCouponList(status: String, page: Int, pageSize: Int) {
        initiateRequest({
            // memberCode is read from UserManager when the block runs, not when the method is
            // called. status, page and pageSize are passed through unchanged.
            val req = MyCouponReq(status, UserManager.memberCode, page, pageSize)
            mMyCouponList.value = mRepository.getMyCoupon(req)
        }, loadState)
    }

    fun exchangeCoupon(code: String) {
        initiateRequest({
            val req = ExchangeCouponReq(code, UserManager.memberCode)
            // The CommonBody is stored as the repository returned it, with no check of its
            // contents here.
            mExchangeCouponResult.value = mRepository.exchangeCoupon(req)
        }, loadState)
    }

    //  查询用户赠品卡明细
    fun getGiftCart(prepaidMobileNo: String) {
        initiateRequest({
            // The IO block returns the merged object, and the assignment to value happens after
            // withContext returns, outside the IO dispatcher. The balance call and the card list
            // call run in sequence, not in parallel.
            mGiftCartLiveData.value = withContext(Dispatchers.IO) {
                //  查询用户赠品卡余额
                val balance =
                    mRepository.getUserCardBalance(GiftCardListReq(prepaidMobileNo))
                        ?: GiftCardResp()
                // If the balance call returns null, a blank GiftCardResp still carries the card
                // list. If cardList returns null, list is set to null rather than to an empty
                // list.
                val list = mRepository.cardList(GiftCardListReq(prepaidMobileNo))
                // toMutableList copies the returned list into a new mutable list, so the response
                // does not share the repository's list instance.
                balance.list = list?.toMutableList()
                return@withContext balance
            }
        }, loadState)
    }

    //  列表数据
    fun getGiftCartList(prepaidMobileNo: String) {
        initiateRequest({
            // Unlike getGiftCart, no fallback is applied here, so a null result from cardList
            // reaches observers as null.
            mGiftCardListData.value = mRepository.cardList(GiftCardListReq(prepaidMobileNo))
        }, loadState)
    }

    //  赠品卡-绑定
    fun bindCard(req: BindGiftCardReq) {
        initiateRequest({
            mBindCardLiveData.value = mRepository.bindCard(req)
        }, loadState)
    }

    //  查询赠品卡账户信息
    fun getPrepaidCardAccount() {
        initiateRequest({
            mPrepaidCardAccountLiveData.value = mRepository.getPrepaidCardAccount()
        }, loadState)
    }

    //  祝福语列表
    fun greetingList() {
        initiateRequest({
            mGreetingListRespLiveData.value = mRepository.greetingList()
        }, loadState)
    }

    //  赠送赠品卡
    fun sendGift(req: GiveGiftCardReq) {
        initiateRequest({
            mSendGiftLiveData.value = mRepository.sendGift(req)
        }, loadState)
    }

    //  获取赠送赠品卡记录列表
    fun giftList(req: GiveGiftCardRecordListReq) {
        initiateRequest({
            mGiveGiftCardRecordListLiveData.value = mRepository.giftList(req)
        }, loadState)
    }

    //  修改赠送赠品卡记录的祝福语
    fun modifyGiftMemo(req: ModifyGiftMemoReq) {
        initiateRequest({
            mModifyGiftMemoLiveData.value = mRepository.modifyGiftMemo(req)
        }, loadState)
    }

    //  查询用卡记录
    fun cardLog(req: GiftCardUsageRecordReq) {
        initiateRequest({
            mGiftCardUsageRecordLiveData.value = mRepository.cardLog(req)
        }, loadState)
    }

    //  获取赠送赠品卡记录详情
    fun giftDetail(req: GiveGiftCardDetailReq) {
        initiateRequest({
            mGiveGiftCardDetailLiveData.value = mRepository.giftDetail(req)
        }, loadState)
    }

    //  赠品卡取消赠送
    fun cancelGift(req: GiveGiftCardDetailReq) {
        initiateRequest({
            mGiveGiftCardCancelLiveData.value = mRepository.cancelGift(req)
        }, loadState)
    }

    //  补贴额度创建列表
    fun allowanceCreateList(req: AllowanceListReq) {
        initiateRequest({
            // The list response and the balance are fetched in sequence and returned as one
            // object. If either call throws, the block ends before the assignment and the LiveData
            // keeps its earlier value.
            mAllowanceCreateListLiveData.value = withContext(Dispatchers.IO) {
                //  查询补贴额度创建列表及补贴额度
                val createList =
                    mRepository.allowanceCreateList(req) ?: AllowanceListResp()
                // When the list call returns null, the blank AllowanceListResp still receives the
                // balance. Observers then get a response whose allowance is set while the other
                // fields keep AllowanceListResp's defaults.
                val balance = mRepository.getAllowance()
                createList.allowance = balance
                return@withContext createList
            }
        }, loadState)
    }

    //  补贴额度创建列表(更多)
    fun allowanceCreateMoreList(req: AllowanceListReq) {
        initiateRequest({
            // Later pages skip getAllowance, so allowance holds whatever allowanceCreateList
            // returned. A null response is stored as null, whereas the first-page method never
            // stores null.
            mAllowanceCreateMoreListLiveData.value =
                mRepository.allowanceCreateList(req)
        }, loadState)
    }

    //  补贴额度消费列表
    fun allowanceSubList(req: AllowanceListReq) {
        initiateRequest({
            // This mirrors allowanceCreateList: the consumption list comes first and the balance
            // second, and a null list response is replaced by a blank one that still carries the
            // balance.
            mAllowanceSubListLiveData.value = withContext(Dispatchers.IO) {
                //  查询补贴额度消费列表及补贴额度
                val balance = mRepository.allowanceSubList(req) ?: AllowanceListResp()
                val allowance = mRepository.getAllowance()
                balance.allowance = allowance
                return@withContext balance
            }
        }, loadState)
    }

    //  补贴额度消费列表(更多)
    fun allowanceSubMoreList(req: AllowanceListReq) {
        initiateRequest({
            // As with the create "More" load, there is no balance call and no null fallback, and
            // the result goes to a separate field from the first-page result.
            mAllowanceSubMoreListLiveData.value =
                mRepository.allowanceSubList(req)
        }, loadState)
    }

}
