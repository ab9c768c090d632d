/*
 * Groups the drawable resource IDs for one hand style: its preview image and its hour, minute and
 * second hands.
 */
package renrevik.concise.widgets.clock.analog.model

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable

@Immutable
data class AnalogClockHands(
    @DrawableRes val preview: Int,
    @DrawableRes val hourHand: Int,
    @DrawableRes val minuteHand: Int,
    @DrawableRes val secondHand: Int
)
