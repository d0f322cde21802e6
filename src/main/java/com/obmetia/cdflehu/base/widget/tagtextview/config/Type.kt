package com.obmetia.cdflehu.base.widget.tagtextview.config

/** What a tag shows: an image resource or a text label on a coloured background. */
enum class Type {
    IMAGE,
    TEXT
}
