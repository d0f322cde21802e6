/*
 * Share-ID response; shareId stays null unless assigned inside this class.
 */
package com.obmetia.cdflehu.network.api

import com.obmetia.cdflehu.network.base.CommonBody

class ShareIdResp : CommonBody() {
    var shareId: String? = null
        private set
}
