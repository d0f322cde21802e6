// Stand-in for Android_CN_OAID's IGetter, written for this project's callers (UserManager); not
// the library's code.
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
