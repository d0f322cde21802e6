// Stand-in for VasDolly's ChannelReaderUtil, written for this project's callers (UserManager);
// not the library's code. This build's package carries no channel block, so there is no channel.
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        return null;
    }
}
