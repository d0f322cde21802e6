// Stand-in for ChinaUMS UnifyPay's UnifyPayRequest, written for this project's callers
// (PayManager); not the SDK's code. payChannel selects the payment type ("04" in the app),
// payData is the order's pay request as JSON text.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
