package com.obmetia.cdflehu.base.widget.tagtextview.config

/** How a tag sits against the text of its line: centred on the letters, or standing on the baseline. */
enum class Align {
    CENTER,
    BASELINE
}
