/*
 * Lays out the About page. It shows a top bar with a fixed title and a back action, then a
 * centered column with the app icon, the bold app name and caller-supplied content, and at the
 * bottom the company name followed by more caller-supplied content. Every label comes from a
 * resource id passed in, and the screen keeps no state of its own. The two composable slots let
 * each app add its own lines without changing this layout.
 */
package renrevik.common.fundamental.ui.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.RenrevikTopBar

/**
 * The app's icon and name with composeIconContent under them; the company name with
 * composeCompanyContent at the bottom.
 */
@Composable
fun AboutScreen(
    iconRes: Int,
    appNameRes: Int,
    companyNameRes: Int,
    composeIconContent: @Composable () -> Unit,
    composeCompanyContent: @Composable () -> Unit,
    navigateUp: () -> Unit,
) {
    // paddingValues keeps the column clear of the top bar, and navigationBarsPadding keeps the
    // bottom lines above the system navigation bar.
    Scaffold(topBar = { RenrevikTopBar("关于我们", navigateUp) }) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .navigationBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is decorative, so it has no content description. The 32dp top padding sets
            // it apart from the top bar, beyond the column's 8dp spacing.
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 32.dp)
                    .size(96.dp),
            )
            Text(text = stringResource(appNameRes), fontWeight = FontWeight.Bold)
            composeIconContent()
            // The weighted Spacer takes all the remaining height. This pushes the company name and
            // composeCompanyContent to the bottom; without it they would follow the icon content
            // directly.
            Spacer(modifier = Modifier.weight(1f))
            Text(text = stringResource(companyNameRes))
            composeCompanyContent()
        }
    }
}
