/*
 * Response body whose tagInfo is untyped and may be null, on CommonBody.
 */
package com.obmetia.cdflehu.module.main.bean

import com.obmetia.cdflehu.network.base.CommonBody

class TagResp(val tagInfo: Any?): CommonBody()
