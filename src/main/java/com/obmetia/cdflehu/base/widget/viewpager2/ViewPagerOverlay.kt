package com.obmetia.cdflehu.base.widget.viewpager2

// 定义一个 View 缩小的最小缩放比例
private const val MIN_SCALE = 1f
