// Stand-in for the Aliyun NUI speech SDK's AsrResult, written for this project's callers
// (VoiceSearchDialog); not the SDK's code. asrResult is the recognition result as JSON text.
package com.alibaba.idst.nui;

public class AsrResult {
    public String asrResult;
}
