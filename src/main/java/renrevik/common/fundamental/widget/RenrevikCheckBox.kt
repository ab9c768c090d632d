/*
 * Draws a small square checkbox that toggles on click. When checked it shows a primary-color fill
 * with a white check icon; when unchecked it shows only a white 1dp outline.
 */
package renrevik.common.fundamental.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun RenrevikCheckBox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(2.dp)
    Box(
        modifier = modifier
            .let {
                // Fill and border never appear together, and both use the same 2dp rounded shape.
                if (checked) {
                    it.background(MaterialTheme.colorScheme.primary, shape)
                } else {
                    it.border(1.dp, Color.White, shape)
                }
            }
            .clickable { onCheckedChange(!checked) },
        contentAlignment = Alignment.TopStart,
    ) {
        if (checked) {
            // With a null contentDescription, the icon has no label of its own for accessibility
            // services.
            Icon(Icons.Filled.Check, contentDescription = null, tint = Color.White)
        }
    }
}
