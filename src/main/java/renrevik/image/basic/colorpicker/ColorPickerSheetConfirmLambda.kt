/*
 * Row-scoped content for the colour picker sheet's confirm action: a single text label.
 */
package renrevik.image.basic.colorpicker

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val ColorPickerSheetConfirmLambda: @Composable RowScope.() -> Unit = {
    Text("确认")
}
