/*
 * Hands out system sans-serif typefaces in regular, medium, bold, italic and light weights, each
 * built through Typeface.create from a family name and a style, with nothing loaded from app
 * assets.
 */
package com.obmetia.cdflehu.resource

import android.content.Context
import android.graphics.Typeface

object FontManager {

    fun getRobotoRegularTypeface(context: Context): Typeface {
        return Typeface.create("sans-serif", Typeface.NORMAL)
    }

    fun getRobotoMediumTypeface(context: Context): Typeface {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }

    /**
     * Bold and italic are style flags on the base family, while medium and light come from
     * separate family names.
     */
    fun getRobotoBoldTypeface(context: Context): Typeface {
        return Typeface.create("sans-serif", Typeface.BOLD)
    }

    fun getRobotoItalicTypeface(context: Context): Typeface {
        return Typeface.create("sans-serif", Typeface.ITALIC)
    }

    fun getRobotoLightTypeface(context: Context): Typeface {
        return Typeface.create("sans-serif-light", Typeface.NORMAL)
    }
}
