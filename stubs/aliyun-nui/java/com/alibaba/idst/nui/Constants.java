// Stand-in for the Aliyun NUI speech SDK's Constants, written for this project's callers
// (VoiceSearchDialog); not the SDK's code. Only the enum values the dialog uses.
package com.alibaba.idst.nui;

public class Constants {

    public enum LogLevel {
        LOG_LEVEL_VERBOSE
    }

    public enum VadMode {
        TYPE_P2T
    }

    public enum NuiEvent {
        EVENT_ASR_PARTIAL_RESULT,
        EVENT_ASR_ERROR,
        EVENT_SENTENCE_START,
        EVENT_SENTENCE_END
    }

    public enum AudioState {
        STATE_OPEN,
        STATE_CLOSE,
        STATE_PAUSE
    }

    /** Voiceprint events; the dialog only logs them and the stand-in engine never sends one. */
    public enum NuiVprEvent {
    }
}
