/*
 * Holds fixed lists of dial backgrounds, numeral sets and hand styles, and turns a stored index
 * into an entry from one of them. Each getter treats a null index as 0. It falls back to the first
 * entry when the index is outside its list, so callers get a resource even when a setting is
 * missing or out of range.
 */
package renrevik.concise.widgets.clock.analog.model

import renrevik.concise.widgets.R

object AnalogClockUtils {

    /**
     * The widget stores positions in these lists, so reordering or removing entries changes what
     * existing widgets show.
     */
    val analogClockBackList: List<Int> = listOf(
        R.drawable.analog_stock_dial_only,
        R.drawable.stock_dial,
        R.drawable.analog_frame,
        R.drawable.minutes
    )

    val analogClockNumeralList: List<Int> = listOf(
        R.drawable.numeral1,
        R.drawable.numeral2,
        R.drawable.numeral3,
        R.drawable.numeral4
    )

    /**
     * Styles may share drawables: the second uses a stock second hand, and the fourth reuses the
     * first style's second hand.
     */
    val analogClockHandsList: List<AnalogClockHands> = listOf(
        AnalogClockHands(
            preview = R.drawable.analog_theme1_preview,
            hourHand = R.drawable.hour_hand1,
            minuteHand = R.drawable.minute_hand1,
            secondHand = R.drawable.second_hand1
        ),

        AnalogClockHands(
            preview = R.drawable.analog_theme2_preview,
            hourHand = R.drawable.hour_hand2,
            minuteHand = R.drawable.minute_hand2,
            secondHand = R.drawable.stock_analog_second,
        ),

        AnalogClockHands(
            preview = R.drawable.analog_theme3_preview,
            hourHand = R.drawable.hour_hand3,
            minuteHand = R.drawable.minute_hand3,
            secondHand = R.drawable.second_hand3
        ),

        AnalogClockHands(
            preview = R.drawable.analog_theme4_preview,
            hourHand = R.drawable.hour_hand4,
            minuteHand = R.drawable.minute_hand4,
            secondHand = R.drawable.second_hand1
        )
    )

    /**
     * Example: getBack(null) and getBack(7) both return analog_stock_dial_only, while getBack(2)
     * returns analog_frame. getNumeral and getHands follow the same rule.
     */
    fun getBack(index: Int?): Int {
        val safeIndex = index ?: 0
        return if (safeIndex in analogClockBackList.indices)
            analogClockBackList[safeIndex]
        else
            analogClockBackList.first()
    }

    fun getNumeral(index: Int?): Int {
        val safeIndex = index ?: 0
        return if (safeIndex in analogClockNumeralList.indices)
            analogClockNumeralList[safeIndex]
        else
            analogClockNumeralList.first()
    }

    fun getHands(index: Int?): AnalogClockHands {
        val safeIndex = index ?: 0
        return if (safeIndex in analogClockHandsList.indices)
            analogClockHandsList[safeIndex]
        else
            analogClockHandsList.first()
    }
}
