/*
 * Pairs an image's web address with a title; the constructor takes the address first.
 */
package com.lxj.xpopup.core;

public class ImageBean {

    public String title; // 图片标题
    public String picUrl; // 图片在的网络地址

    public ImageBean(String picUrl,String title) {
        this.title = title;
        this.picUrl = picUrl;
    }
}
