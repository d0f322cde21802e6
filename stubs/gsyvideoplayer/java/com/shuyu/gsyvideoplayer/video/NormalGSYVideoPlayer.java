// Stand-in for GSYVideoPlayer's NormalGSYVideoPlayer, written for this project's callers
// (GoodsDetailActivity*.kt; also the base for the app's splash EmptyControlVideo, which calls
// setUp/startPlayLogic/setVideoAllCallBack/release); not the library's code.
// A plain FrameLayout with a back button and a fullscreen button. There is no playback engine
// here: setUp keeps the url and title, startPlayLogic records that playback was asked for, and
// nothing playable is shown.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class NormalGSYVideoPlayer extends FrameLayout {

    private static final String TAG = "NormalGSYVideoPlayer";

    // States: nothing set, url set, playback asked for, paused, released.
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_PLAY_REQUESTED = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_RELEASED = 4;

    private ImageView backButton;
    private ImageView fullscreenButton;
    private VideoAllCallBack videoAllCallBack;
    private String url;
    private String title;
    private int currentState = STATE_NORMAL;

    public NormalGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public NormalGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NormalGSYVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        backButton = new ImageView(context);
        backButton.setContentDescription("back");
        addView(backButton, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setContentDescription("fullscreen");
        addView(fullscreenButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title = title;
        currentState = STATE_PREPARED;
        GSYVideoManager.instance().addPlayer(this);
        return true;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** No engine plays the video; the request is only recorded. */
    public void startPlayLogic() {
        if (url == null) {
            return;
        }
        Log.i(TAG, "no video engine here, not playing " + url + " (" + title + ")");
        currentState = STATE_PLAY_REQUESTED;
    }

    public void onVideoPause() {
        if (currentState == STATE_PLAY_REQUESTED) {
            currentState = STATE_PAUSE;
        }
    }

    public void onVideoResume() {
        if (currentState == STATE_PAUSE) {
            currentState = STATE_PLAY_REQUESTED;
        }
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public void release() {
        currentState = STATE_RELEASED;
        GSYVideoManager.instance().removePlayer(this);
    }
}
