/*
 * A standard Material3 top app bar whose only action is the back button.
 */
package renrevik.common.basic.widget

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

/**
 * A top bar with the title and a back arrow that calls navigateUp.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RenrevikTopBar(title: String, navigateUp: () -> Unit) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = navigateUp) {
                // The auto-mirrored arrow flips to point right in right-to-left layouts; the
                // screen-reader label is hardcoded, so it does not change with locale.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
        },
    )
}
