// Stand-in for the one-key login SDK's auth page Activity (its obfuscated name is srsX3ne), written
// for this project's callers (YJDLActivityManager uses it as a type); not the SDK's code. The
// stand-in service never opens it.
package com.out.proxy.yjyz

import android.app.Activity

open class srsX3ne : Activity()
