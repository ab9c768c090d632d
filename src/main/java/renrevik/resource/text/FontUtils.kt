/*
 * Builds the fixed, ordered catalogue of bundled fonts that the app offers. Each entry pairs a
 * display name with a Compose FontFamily holding one font loaded from an R.font resource.
 */
package renrevik.resource.text

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

/**
 * This top-level list is created once, when its file class is first used, and has ten entries in
 * the order consumers will show them. Each family wraps a single Font at the default weight and
 * style, so any other weight or style requested from it falls back to that one file. Names are
 * plain strings, so nothing here rejects duplicates.
 */
val RenrevikFontFamilyList =
    listOf(
        RenrevikFontFamily(
            name = "博洋柳体",
            font = FontFamily(
                Font(R.font.bylt)
            )
        ),
        RenrevikFontFamily(
            name = "即墨体",
            font = FontFamily(
                Font(R.font.jmt)
            )
        ),
        RenrevikFontFamily(
            name = "萌趣芋圆体",
            font = FontFamily(
                Font(R.font.mqyyt)
            )
        ),
        RenrevikFontFamily(
            name = "肥宅快乐体",
            font = FontFamily(
                Font(R.font.fzklt)
            )
        ),
        RenrevikFontFamily(
            name = "日记插画体",
            font = FontFamily(
                Font(R.font.rjcht)
            )
        ),
        RenrevikFontFamily(
            name = "飞鸟体",
            font = FontFamily(
                Font(R.font.fnt)
            )
        ),
        RenrevikFontFamily(
            name = "毛笔正楷简体",
            font = FontFamily(
                Font(R.font.mbzkjt)
            )
        ),
        RenrevikFontFamily(
            name = "童体毛笔字体",
            font = FontFamily(
                Font(R.font.ttmbzt)
            )
        ),
        RenrevikFontFamily(
            name = "方正豪体繁体",
            font = FontFamily(
                Font(R.font.fzhtft)
            )
        ),
        RenrevikFontFamily(
            name = "刘书锋太极体",
            font = FontFamily(
                Font(R.font.lsftjt)
            )
        )
    )
