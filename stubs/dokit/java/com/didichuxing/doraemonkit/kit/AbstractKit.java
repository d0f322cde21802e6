// Stand-in for DoKit's AbstractKit, written for this project's callers (debugtool/ui/AppDebugKit,
// AppRequestLogKit, TokenDebugKit subclass it); not the library's code. A tool entry of the debug
// panel: its icon and name resources, a start-up hook and the click action.
package com.didichuxing.doraemonkit.kit;

import android.app.Activity;
import android.content.Context;

public abstract class AbstractKit {

    public abstract int getIcon();

    public abstract int getName();

    public abstract void onAppInit(Context context);

    public abstract boolean onClickWithReturn(Activity activity);
}
