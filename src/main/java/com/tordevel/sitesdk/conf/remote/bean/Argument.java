package com.tordevel.sitesdk.conf.remote.bean;

/**
 * One argument entry of the remote sdkconfig.xml: a key, its value and two flags, filled by XmlUtil.
 */
public class Argument {
    public String argumentKey;
    public String value;
    public boolean urlEncode;
    public boolean isRequired;

    @Override
    public String toString() {
        return "Argument{" +
                "argumentKey='" + argumentKey + '\'' +
                ", value='" + value + '\'' +
                ", urlEncode=" + urlEncode +
                ", isRequired=" + isRequired +
                '}';
    }
}
