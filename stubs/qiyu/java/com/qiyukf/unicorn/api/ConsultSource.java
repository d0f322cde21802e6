// Stand-in for the Qiyu customer-service SDK's ConsultSource (where a chat was started from, and for which
// shop, group and product), written for this project's caller (im/IMManager); not the SDK's code.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;
    public long groupId;
    public String shopId;
    public ProductDetail productDetail;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
