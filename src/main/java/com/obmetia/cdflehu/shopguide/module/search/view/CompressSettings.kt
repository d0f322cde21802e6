/*
 * Configures Compressor to scale images to a 640 by 480 resolution and re-encode them at quality
 * 80.
 */
package com.obmetia.cdflehu.shopguide.module.search.view

import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution

internal object CompressSettings : (Compression) -> Unit {
    override fun invoke(compression: Compression): Unit {
        compression.resolution(640, 480)
        compression.quality(80)
    }
}
