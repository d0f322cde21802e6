/*
 * Turns the SDK config XML into an SDK object with a pull parser: each argument element becomes an
 * Argument built from its key, value, urlEncode and isRequired children.
 */
package com.tordevel.sitesdk.conf.remote.util;

import android.util.Xml;

import com.tordevel.sitesdk.conf.remote.bean.Argument;
import com.tordevel.sitesdk.conf.remote.bean.SDK;
import com.tordevel.sitesdk.util.Logger;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtil
{
	// 配置文件名
	public static final String XMLFILE = "sdkconfig.xml";

	/**
	 * Returns null if the parser or stream is null; on a parse error it returns the SDK holding
	 * the arguments completed before the error.
	 */
	public static SDK doParser(InputStream xmlinputstream)
	{
		SDK sdk = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			if(parser == null || xmlinputstream == null)
			{
				Logger.d("parser or xml inputstream is null");
				return null;
			}

			parser.setInput(xmlinputstream, "UTF-8");
			int eventType = parser.getEventType();// 触发第一个事件

			Argument argument = null;
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						// A fresh parser first reports START_DOCUMENT, so the SDK exists before
						// any tag is read.
						sdk = new SDK();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if(name.equals("argument"))
						{
							argument = new Argument();
						}
						else if(name.equals("key"))
						{
							// Child tags outside an argument element are ignored because argument
							// is null then.
							if(argument != null)
							{
								argument.argumentKey = parser.nextText();
							}
						}
						else if(name.equals("value"))
						{
							if(argument != null)
							{
								argument.value = parser.nextText();
							}
						}
						else if(name.equals("urlEncode"))
						{
							if(argument != null)
							{
								// parseBoolean gives true only for "true" in any letter case; "1"
								// or "yes" give false.
								argument.urlEncode = Boolean.parseBoolean(parser.nextText());
							}
						}
						else if(name.equals("isRequired"))
						{
							if(argument != null)
							{
								argument.isRequired = Boolean.parseBoolean(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("argument".equals(parser.getName()))
						{
							if(sdk != null)
							{
								sdk.arguments.add(argument);
							}
							argument = null;
						}
						break;
				}
				eventType = parser.next();// 再次触发对应事件
			}
		}catch(Throwable e){
			Logger.printThrowable(e);
		}

		return sdk;
	}

}
