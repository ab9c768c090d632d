/*
 * Shows one of three agreement texts, picked by privacy.type, on a full-screen scrollable page
 * under a top bar with a back action. The body comes from a string resource whose placeholder
 * tokens are swapped for the app and company names passed in.
 */
package renrevik.common.fundamental.ui.privacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.fundamental.BasicRoutes
import renrevik.common.fundamental.PrivacyType
import renrevik.common.fundamental.R

/**
 * appNameRes and companyNameRes must be string resource ids; navigateUp is passed straight to the
 * top bar.
 */
@Composable
fun PrivacyScreen(
    appNameRes: Int,
    companyNameRes: Int,
    navigateUp: () -> Unit,
    privacy: BasicRoutes.Privacy,
) {
    // The column applies verticalScroll before the scaffold padding, so the insets sit inside the
    // scrolled content.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            RenrevikTopBar(
                when (privacy.type) {
                    // Titles are hard-coded literals, not resources.
                    PrivacyType.Privacy -> "隐私政策"
                    PrivacyType.User -> "用户协议"
                    PrivacyType.VIP -> "会员服务协议"
                }, navigateUp
            )
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(paddingValues)
                .padding(top = 16.dp)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                when (privacy.type) {
                    // Plain substring replacement of every "app_name", then every "company_name";
                    // e.g. "Use app_name" with app name "Notes" gives "Use Notes". An app name
                    // containing "company_name" is also replaced in the second pass.
                    PrivacyType.Privacy -> stringResource(R.string.privacy_text).replace(
                        "app_name",
                        stringResource(appNameRes)
                    ).replace("company_name", stringResource(companyNameRes))

                    // Same substitution as the privacy case, applied to user_text.
                    PrivacyType.User -> stringResource(R.string.user_text).replace(
                        "app_name",
                        stringResource(appNameRes)
                    ).replace("company_name", stringResource(companyNameRes))

                    // Same substitution, applied to vip_service_text.
                    PrivacyType.VIP -> stringResource(R.string.vip_service_text).replace(
                        "app_name",
                        stringResource(appNameRes)
                    ).replace("company_name", stringResource(companyNameRes))
                }
            )
        }
    }
}
