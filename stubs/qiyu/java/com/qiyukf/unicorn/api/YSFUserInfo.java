// Stand-in for the Qiyu customer-service SDK's YSFUserInfo, written for this project's callers
// (UserFragment, ProcessIMClickListener, OrderDetailSingleClickListener); not the SDK's code.
// The user id and the JSON array of user fields shown to the service agent.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
