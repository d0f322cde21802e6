// Stand-in for the Aliyun NUI speech SDK's CommonUtils, written for this project's callers
// (VoiceSearchDialog); not the SDK's code. The workspace is a folder in the app's files; there is
// no speech model to copy into it.
package com.alibaba.idst.nui;

import android.content.Context;

import java.io.File;

public class CommonUtils {

    public static String getModelPath(Context context) {
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), "nui").getAbsolutePath();
    }

    /** The app ships no speech model assets, so nothing is copied. */
    public static boolean copyAssetsData(Context context) {
        return false;
    }
}
