/*
 * Gives every loading spot the same spinner; only the modifier comes from the caller, so size and
 * placement are set there.
 */
package renrevik.common.basic.widget

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * An indeterminate spinner in the theme's primary colour.
 */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    CircularProgressIndicator(
        modifier = modifier,
        color = MaterialTheme.colorScheme.primary
    )
}
