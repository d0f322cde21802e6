// Stand-in for the Aliyun NUI speech SDK's KwsResult (wake-word result), written for this
// project's callers (VoiceSearchDialog only logs its type); not the SDK's code.
package com.alibaba.idst.nui;

public class KwsResult {
    public int type;
}
