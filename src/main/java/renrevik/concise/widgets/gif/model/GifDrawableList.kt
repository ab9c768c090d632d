/*
 * Holds the ordered, read-only list of animated drawable resource IDs that the GIF widget can
 * show. The widget reads a saved resource ID from its Glance state and falls back to the first
 * entry here when none is saved, so the order of this list matters.
 */
package renrevik.concise.widgets.gif.model

import renrevik.concise.widgets.R

/**
 * Holds 43 IDs in three groups: 2 "other", 21 "cookies" (00 to 20) and 20 "bubu" (00 to 19). Index
 * 0, animated_drawable_other_00, is the default image, so moving or removing it changes what a
 * widget with no saved choice shows.
 */
val GIFDrawableList = listOf(
    R.drawable.animated_drawable_other_00,
    R.drawable.animated_drawable_other_01,

    R.drawable.animated_drawable_cookies_00,
    R.drawable.animated_drawable_cookies_01,
    R.drawable.animated_drawable_cookies_02,
    R.drawable.animated_drawable_cookies_03,
    R.drawable.animated_drawable_cookies_04,
    R.drawable.animated_drawable_cookies_05,
    R.drawable.animated_drawable_cookies_06,
    R.drawable.animated_drawable_cookies_07,
    R.drawable.animated_drawable_cookies_08,
    R.drawable.animated_drawable_cookies_09,
    R.drawable.animated_drawable_cookies_10,
    R.drawable.animated_drawable_cookies_11,
    R.drawable.animated_drawable_cookies_12,
    R.drawable.animated_drawable_cookies_13,
    R.drawable.animated_drawable_cookies_14,
    R.drawable.animated_drawable_cookies_15,
    R.drawable.animated_drawable_cookies_16,
    R.drawable.animated_drawable_cookies_17,
    R.drawable.animated_drawable_cookies_18,
    R.drawable.animated_drawable_cookies_19,
    R.drawable.animated_drawable_cookies_20,

    R.drawable.animated_drawable_bubu_00,
    R.drawable.animated_drawable_bubu_01,
    R.drawable.animated_drawable_bubu_02,
    R.drawable.animated_drawable_bubu_03,
    R.drawable.animated_drawable_bubu_04,
    R.drawable.animated_drawable_bubu_05,
    R.drawable.animated_drawable_bubu_06,
    R.drawable.animated_drawable_bubu_07,
    R.drawable.animated_drawable_bubu_08,
    R.drawable.animated_drawable_bubu_09,
    R.drawable.animated_drawable_bubu_10,
    R.drawable.animated_drawable_bubu_11,
    R.drawable.animated_drawable_bubu_12,
    R.drawable.animated_drawable_bubu_13,
    R.drawable.animated_drawable_bubu_14,
    R.drawable.animated_drawable_bubu_15,
    R.drawable.animated_drawable_bubu_16,
    R.drawable.animated_drawable_bubu_17,
    R.drawable.animated_drawable_bubu_18,
    R.drawable.animated_drawable_bubu_19,
)
