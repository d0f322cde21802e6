// Stand-in for the Qiyu customer-service SDK's Unicorn entry, written for this project's caller (im/IMManager);
// not the SDK's code. There is no chat service here: setUserInfo keeps the user the chat is for, and
// openServiceActivity records the chat asked for (title, source, that user) and tells the user that online
// service is not available. opened() lists the chats asked for, newest last.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class Unicorn {
    /** A chat the app asked to open. */
    public static final class Chat {
        public final String title;
        public final ConsultSource source;
        public final YSFUserInfo userInfo;

        Chat(String title, ConsultSource source, YSFUserInfo userInfo) {
            this.title = title;
            this.source = source;
            this.userInfo = userInfo;
        }
    }

    private static volatile YSFUserInfo userInfo;
    private static final List<Chat> opened = new ArrayList<>();

    private Unicorn() {
    }

    /** The user of the chats opened from now on (null: anonymous). */
    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        synchronized (opened) {
            opened.add(new Chat(title, source, userInfo));
        }
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, "在线客服暂不可用", Toast.LENGTH_SHORT).show());
    }

    public static List<Chat> opened() {
        synchronized (opened) {
            return new ArrayList<>(opened);
        }
    }
}
