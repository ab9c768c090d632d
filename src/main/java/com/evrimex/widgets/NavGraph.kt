package com.evrimex.widgets

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import renrevik.common.fundamental.FundamentalNavHost
import renrevik.concise.widgets.conciseWidgetsGraph

@Composable
fun NavGraph() {
    // Icon and company slots are left empty. The graph gets only navigateUp from the host's
    // navigation state.
    FundamentalNavHost(
        modifier = Modifier.fillMaxSize(),
        icon = R.drawable.ic_launcher,
        appName = R.string.app_name,
        companyName = R.string.company_name,
        "",
        composeIconContent = { },
        composeCompanyContent = { },
    ) { navigationState ->
        conciseWidgetsGraph(
            navigateUp = navigationState::navigateUp,
        )
    }
}
