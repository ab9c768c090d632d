/*
 * Builds a scrolling home screen of square widget cards, two per row, where tapping a card hands a
 * freshly built ConciseWidgetsRoutes value to navigateToTrialRoute. HomePage first registers
 * ConciseAppWidgetConfigAction, then lays out a Scaffold whose top-bar icon calls navigateToMine,
 * with the cards in a Column. WidgetItem draws each card with its image at the top and its label
 * pinned to the bottom.
 */
package com.evrimex.widgets.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evrimex.widgets.R
import renrevik.common.basic.route.TrialRoute
import renrevik.concise.widgets.ConciseWidgetsRoutes
import renrevik.concise.widgets.basic.ConciseAppWidgetConfigAction

/**
 * The caller owns navigation: both lambdas are only invoked, never stored, so HomePage keeps no
 * state of its own apart from the scroll position.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomePage(navigateToMine: () -> Unit, navigateToTrialRoute: (TrialRoute) -> Unit) {
    // Any route this action delivers is passed on unchanged, so it reaches the same navigation
    // path as the card taps below; the call runs on every composition of HomePage.
    ConciseAppWidgetConfigAction { route ->
        navigateToTrialRoute(route)
    }
    // Only the top inset from contentPadding is applied, because the bottom inset is supplied by
    // the last Spacer inside the scrolling Column.
    Scaffold(
        modifier = Modifier
            .fillMaxSize(),
        topBar = {
            TopAppBar(
                title = ComposableSingletons.titleImage,
                actions = {
                    IconButton(onClick = navigateToMine, content = ComposableSingletons.personIcon)
                }
            )
        }
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = contentPadding.calculateTopPadding())
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Only the first row adds its own 16dp top padding; the gaps between later rows come
            // from the Column's spacedBy(16dp).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) splits the row width equally after the 16dp gap, and aspectRatio(1f)
                // sets the height equal to that width. For a 360dp screen, that is 360 − 32
                // padding − 16 gap = 312, so each card is a 156dp square.
                WidgetItem(
                    R.drawable.sy_gif,
                    "GIF组件",
                    { navigateToTrialRoute(ConciseWidgetsRoutes.Gif()) },
                    Modifier
                        .weight(1f)
                        .aspectRatio(1.0f)
                )
                WidgetItem(
                    R.drawable.sy_zmwa,
                    "桌面文案",
                    { navigateToTrialRoute(ConciseWidgetsRoutes.Text()) },
                    Modifier
                        .weight(1f)
                        .aspectRatio(1.0f)
                )
            }
            // Each row repeats the same padding and arrangement so its two cards line up with the
            // rows above and below.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                WidgetItem(
                    R.drawable.sy_mnsz,
                    "模拟时钟",
                    { navigateToTrialRoute(ConciseWidgetsRoutes.AnalogClock()) },
                    Modifier
                        .weight(1f)
                        .aspectRatio(1.0f)
                )
                WidgetItem(
                    R.drawable.sy_szsz,
                    "数字时钟",
                    { navigateToTrialRoute(ConciseWidgetsRoutes.TextClock()) },
                    Modifier
                        .weight(1f)
                        .aspectRatio(1.0f)
                )
            }
            // Same two-card layout for the next pair of routes.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                WidgetItem(
                    R.drawable.sy_dbsb,
                    "待办列表",
                    { navigateToTrialRoute(ConciseWidgetsRoutes.Todo()) },
                    Modifier
                        .weight(1f)
                        .aspectRatio(1.0f)
                )
                WidgetItem(
                    R.drawable.sy_dsr,
                    "倒数日",
                    { navigateToTrialRoute(ConciseWidgetsRoutes.Days()) },
                    Modifier
                        .weight(1f)
                        .aspectRatio(1.0f)
                )
            }
            // The last row has only one card.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                WidgetItem(
                    R.drawable.sy_tpzj,
                    "相册组件",
                    { navigateToTrialRoute(ConciseWidgetsRoutes.Image()) },
                    Modifier
                        .weight(1f)
                        .aspectRatio(1.0f)
                )
                // This invisible spacer takes the second slot with the same weight and ratio.
                // Without it, the single card would stretch across the whole row instead of
                // matching the half-width cards above.
                Spacer(
                    Modifier
                        .weight(1f)
                        .aspectRatio(1.0f)
                )
            }
            // Sits at the end of the scrolling content, so the last row can scroll clear of the
            // navigation bar plus 16dp.
            Spacer(
                Modifier
                    .padding(bottom = 16.dp)
                    .navigationBarsPadding()
            )
        }
    }
}

/**
 * The card's size comes entirely from the modifier the caller passes in, and the whole card is the
 * tap target for click.
 */
@Composable
private fun WidgetItem(image: Int, text: String, click: () -> Unit, modifier: Modifier = Modifier) {
    Card(
        onClick = click,
        modifier = modifier
    ) {
        // The image is a square half the card's width, and FillBounds stretches the drawable to
        // fill that box. No content description is given; the visible label below carries the
        // card's meaning.
        Image(
            painter = painterResource(image),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .aspectRatio(1f),
            contentScale = ContentScale.FillBounds
        )
        // In the Card's column, this weighted spacer takes all leftover height and pushes the
        // label to the bottom edge. This only works because the caller gives the card a fixed
        // height through aspectRatio.
        Spacer(Modifier.weight(1f))
        Text(
            text,
            modifier = Modifier
                .padding(start = 16.dp, bottom = 16.dp),
            fontWeight = FontWeight.Bold
        )
    }
}
