// Stand-in for the one-key login SDK's YJYZResult, written for this project's callers
// (YJDLManager); not the SDK's code. The operator code ("CMCC", "CUCC", "CTCC") and the seqId/tag
// pair the app's server exchanges for a login. The stand-in service never produces one.
package com.out.proxy.yjyz

class YJYZResult(
    val operator: String?,
    val seqId: String?,
    val tag: String?
)
