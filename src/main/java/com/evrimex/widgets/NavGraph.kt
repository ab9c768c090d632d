/*
 * Builds the app's navigation by giving FundamentalNavHost the app's icon, name and company
 * resources, a home screen and a payment screen. Each screen lambda gets the navigationState that
 * the host passes in. The trailing lambda adds the conciseWidgetsGraph destinations, and their
 * back action also goes through that state.
 */
package com.evrimex.widgets

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.evrimex.widgets.ui.home.HomePage
import renrevik.common.fundamental.BasicRoutes
import renrevik.common.fundamental.FundamentalNavHost
import renrevik.common.fundamental.ui.payment.PaymentScreen
import renrevik.concise.widgets.conciseWidgetsGraph

/**
 * Takes no parameters and keeps no state of its own, since every navigation call below goes
 * through the navigationState handed to each lambda.
 */
@Composable
fun NavGraph() {
    // HomePage opens Mine with a plain navigate, while any route it passes up goes through
    // navigateWithTrial. PaymentScreen's privacy link wraps its argument in BasicRoutes.Privacy.
    FundamentalNavHost(
        modifier = Modifier.fillMaxSize(),
        iconRes = R.drawable.ic_launcher,
        appNameRes = R.string.app_name,
        companyNameRes = R.string.company_name,
        wechatAppId = "",
        composeIconContent = { },
        composeCompanyContent = { },
        homeScreen = { navigationState ->
            HomePage(
                navigateToMine = { navigationState.navigate(BasicRoutes.Mine) },
                navigateToTrialRoute = { navigationState.navigateWithTrial(it) },
            )
        },
        paymentScreen = { navigationState ->
            PaymentScreen(
                navigateUp = navigationState::navigateUp,
                navigateToPrivacy = { navigationState.navigate(BasicRoutes.Privacy(it)) },
            )
        },
    ) { navigationState ->
        conciseWidgetsGraph(
            navigateUp = navigationState::navigateUp,
        )
    }
}
