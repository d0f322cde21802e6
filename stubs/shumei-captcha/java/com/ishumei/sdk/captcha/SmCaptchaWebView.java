// Stand-in for Shumei's slider captcha view SmCaptchaWebView, written for this project's callers
// (AntiFraudDialog); not the SDK's code. A plain WebView: initWithOption keeps the options,
// answers SMCAPTCHA_SUCCESS and tells the listener onReady on the main thread. The captcha
// service is not reached and nothing passes the captcha by itself, so onSuccess/onError/onClose
// are never called by the stand-in.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SmCaptchaWebView extends WebView {

    public static final int SMCAPTCHA_SUCCESS = 0;

    private SmOption option;
    private ResultListener listener;

    public SmCaptchaWebView(Context context) {
        super(context);
    }

    public SmCaptchaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int initWithOption(SmOption option, final ResultListener listener) {
        this.option = option;
        this.listener = listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            });
        }
        return SMCAPTCHA_SUCCESS;
    }

    /** Captcha settings: the customer organisation, app id, captcha page and hint text. */
    public static class SmOption {
        private String organization;
        private String appId;
        private String captchaHtml;
        private String tipMessage;
        private String channel;

        public String getOrganization() {
            return organization;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getCaptchaHtml() {
            return captchaHtml;
        }

        public void setCaptchaHtml(String captchaHtml) {
            this.captchaHtml = captchaHtml;
        }

        public String getTipMessage() {
            return tipMessage;
        }

        public void setTipMessage(String tipMessage) {
            this.tipMessage = tipMessage;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }

    public interface ResultListener {
        void onReady();

        void onError(int code);

        void onSuccess(CharSequence rid, boolean pass);

        void onClose();
    }
}
