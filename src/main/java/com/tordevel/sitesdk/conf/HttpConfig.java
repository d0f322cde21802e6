/*
 * Keeps process-wide network settings in static fields: a debug flag, a Wi-Fi-only flag, the
 * tracking server address with a built-in default, and a channel id. It also builds a TLS socket
 * factory pinned to a certificate bundled in the app's assets, and checks id strings against a
 * fixed pattern.
 */
package com.tordevel.sitesdk.conf;

import android.content.Context;
import android.text.TextUtils;

import com.tordevel.sitesdk.util.Logger;
import com.tordevel.sitesdk.util.StringUtil;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpConfig {
	private static String BASE_URL = "https://collect.tracker.example/track_ajax";
	private static boolean isEventWifiOnly;

	private static boolean isPushWifiOnly;
	private static boolean isDebug = false;

	public static void setDebug(boolean b)
	{
		isDebug=b;
	}

	public static boolean isDebug()
	{
		return isDebug;
	}
	
	public static void setEventSendCondition(boolean is){
		isEventWifiOnly = is;
	}
	public static boolean getEventSendCondition(){
		return isEventWifiOnly;
	}
	/**
	 * Falls back lazily: while the stored URL is null or empty, BASE_URL is stored and returned,
	 * so setTrackServerURL(null) or "" restores the default on the next read.
	 */
	public static String getTrackServerURL(){
		if(TextUtils.isEmpty(trackServerURL)) {
			trackServerURL = BASE_URL;
		}
		return trackServerURL;
	}

	public static void setTrackServerURL(String url){
		trackServerURL = url;
	}
	private static String trackServerURL;


	private static String channelId;

	public static String getChannelId() {
		return channelId;
	}

	public static void setChannelId(String channelId) {
		HttpConfig.channelId = channelId;
	}

	/**
	 * Returns null when any step fails, such as a missing asset or an unreadable certificate, so
	 * callers must handle null.
	 */
	public static SSLSocketFactory getSSLSocketFactory(Context context)
	{
		SSLSocketFactory sSLSocketFactory = null;
		try{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = context.getAssets().open("stm-collect.cn.tordevel.com.crt");
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}
			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			keyStore.load(null, null);
			// The bundled certificate is the keystore's only entry, so the resulting trust
			// managers accept only server chains that lead to it.
			keyStore.setCertificateEntry("ca", ca);
			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);
			// Create an SSLContext that uses our TrustManager
			SSLContext context2 = SSLContext.getInstance("TLS");
			context2.init(null, tmf.getTrustManagers(), null);
			sSLSocketFactory = context2.getSocketFactory();
		}catch(Throwable e){
			Logger.printThrowable(e);
		}
		return sSLSocketFactory;
	}

	public static final Pattern ID_PATTERN = Pattern
			.compile(
					"[a-zA-Z0-9\\-]{1,100}",
					Pattern.CASE_INSENSITIVE);

	/**
	 * True only when StringUtil.isUseable accepts id and the whole string is 1 to 100 letters,
	 * digits or hyphens: "ab-12" passes, while "ab_12" and a 101-character id fail.
	 */
	public static boolean initID(String id){
		boolean availableid = false;
		try {
			if (StringUtil.isUseable(id))
				availableid = ID_PATTERN.matcher(id).matches();



		}catch(Throwable e){
			Logger.printThrowable(e);
		}
		return availableid;


	}

}
