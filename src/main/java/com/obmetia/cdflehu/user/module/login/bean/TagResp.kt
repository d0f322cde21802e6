/*
 * Wraps tag data as untyped Any on a CommonBody, so callers must cast it.
 */
package com.obmetia.cdflehu.user.module.login.bean

import com.obmetia.cdflehu.network.base.CommonBody

class TagResp(val tagInfo: Any) : CommonBody()
