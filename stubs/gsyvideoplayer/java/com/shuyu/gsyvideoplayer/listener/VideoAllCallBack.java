// Stand-in for GSYVideoPlayer's VideoAllCallBack, written for this project's callers; not the
// library's code. The app only ever clears the callback (setVideoAllCallBack(null)), and the
// stand-in player never plays, so no callback method is declared.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
}
