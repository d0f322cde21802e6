package com.obmetia.component.route.bean

import android.os.Bundle

/**
 * What CRouter hands to CRouterCallback.onSuccess: the path that was opened and the extras sent.
 */
class CRouterResult(val path: String, val bundle: Bundle?)
