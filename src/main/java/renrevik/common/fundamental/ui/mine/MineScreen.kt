/*
 * Builds a profile-style screen in Jetpack Compose. It has a top bar with a back button, an
 * optional VIP card, four tappable entries, and login and account buttons pinned to the bottom.
 * The screen never navigates by itself: every route change goes out through the
 * navigateToBasicRoute callback, and the back press goes out through navigateUp. The object
 * returned by rememberMineState holds the screen-local state. The composable reads its login and
 * VIP status and writes its dialog flag to open or close the customer-service dialog.
 * MineFunctionItem supplies the shared card-and-row layout for the four entries.
 */
package renrevik.common.fundamental.ui.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import renrevik.common.fundamental.BasicRoutes
import renrevik.common.fundamental.PrivacyType
import renrevik.common.fundamental.tools.wechatCustomerService
import renrevik.common.fundamental.ui.mine.state.rememberMineState

/**
 * Callers must opt in to ExperimentalMaterial3Api because CenterAlignedTopAppBar is experimental.
 * An empty wechatAppId hides the one-tap WeChat button in the customer-service dialog, but the QR
 * code is still shown.
 */
@ExperimentalMaterial3Api
@Composable
fun MineScreen(
    wechatAppId: String,
    navigateUp: () -> Unit,
    navigateToBasicRoute: (BasicRoutes) -> Unit,
) {
    // Only the top inner padding from the Scaffold is applied. There is no bottom bar, so the
    // bottom inset comes from navigationBarsPadding plus a fixed 16dp margin.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(title = { Text("我的") }, navigationIcon = {
                IconButton(onClick = navigateUp) {
                    Icon(Icons.Filled.ArrowBack, contentDescription = null)
                }
            }, actions = {

            })
        },
        content = { innerPadding ->
            val mineState = rememberMineState()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = innerPadding.calculateTopPadding())
                    .navigationBarsPadding()
                    .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The VIP card is composed only while isVip() returns true. When shown, it puts a
                // fixed label at the start and mineState.vipDescribe at the end of the same row.
                if (mineState.isVip()) {
                    Card(modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 16.dp)) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "您是尊贵的VIP用户",
                                color = MaterialTheme.colorScheme.primary,
                                fontStyle = FontStyle.Italic,
                                fontWeight = FontWeight.Bold,
                            )
                            // The weighted spacer takes all width left over in the Row, so the
                            // description text is pushed against the end edge of the card.
                            Spacer(modifier = Modifier.weight(1.0f))
                            Text(
                                text = mineState.vipDescribe,
                                fontStyle = FontStyle.Italic,
                                fontSize = 12.sp
                            )
                        }
                    }
                }
                // The first entry gets 16dp of top padding and the following ones get 8dp. This
                // leaves a larger gap under the top bar or VIP card than between the entries.
                MineFunctionItem(
                    text = "意见反馈",
                    imageVector = Icons.Filled.Forum,
                    onClick = {
                        navigateToBasicRoute(BasicRoutes.Feedback)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 16.dp),
                )
                // The privacy route carries PrivacyType.Privacy, so the privacy screen is opened
                // with that type selected.
                MineFunctionItem(
                    text = "隐私政策",
                    imageVector = Icons.Filled.Shield,
                    onClick = {
                        navigateToBasicRoute(BasicRoutes.Privacy(PrivacyType.Privacy))
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp),
                )
                // Unlike the other entries, this one does not navigate. It only sets the dialog
                // flag, and the block further down composes the dialog while that flag is true.
                MineFunctionItem(
                    text = "联系客服",
                    imageVector = Icons.Filled.Person,
                    onClick = {
                        mineState.openCustomerServiceDialog = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp),
                )
                MineFunctionItem(
                    text = "关于我们",
                    imageVector = Icons.Filled.Info,
                    onClick = {
                        navigateToBasicRoute(BasicRoutes.About)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp),
                )
                // The Column fills the whole screen, so this weighted spacer absorbs the remaining
                // vertical space. That pushes the buttons below it to the bottom of the screen.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1.0f)
                )
                // One button serves as both login and logout, with its label and action keyed on
                // mineState.logged. Logging out happens in place through mineState.logout(), while
                // logging in navigates to the Login route.
                Button(
                    onClick = {
                        if (mineState.logged) {
                            mineState.logout()
                        } else {
                            navigateToBasicRoute(BasicRoutes.Login)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                ) {
                    Text(text = if (mineState.logged) "退出登录" else "登录")
                }
                // Account deletion is offered only while logged in. It uses the theme's error
                // color, and pressing it navigates to the DeleteAccount route rather than deleting
                // anything here.
                if (mineState.logged) {
                    Button(
                        onClick = {
                            navigateToBasicRoute(BasicRoutes.DeleteAccount)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .padding(top = 8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    ) {
                        Text(text = "删除账号")
                    }
                }
                // The dialog exists only while the flag is true. A tap outside it or a back press
                // goes through onDismissRequest and clears the flag, which closes it the same way
                // the cancel button does.
                if (mineState.openCustomerServiceDialog) {
                    // The context is captured here in composable scope because
                    // LocalContext.current can only be read during composition, not inside the
                    // click lambda that later needs it.
                    val mContext = LocalContext.current
                    Dialog(onDismissRequest = { mineState.openCustomerServiceDialog = false }) {
                        Column(
                            modifier = Modifier
                                .width(280.dp)
                                .background(
                                    AlertDialogDefaults.containerColor,
                                    AlertDialogDefaults.shape
                                )
                                .padding(24.dp),
                            verticalArrangement = Arrangement.spacedBy(24.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "微信扫码咨询客服",
                                fontSize = MaterialTheme.typography.titleLarge.fontSize,
                            )
                            // The QR image comes from the drawable resource
                            // mineState.customerService.qrcodeRes. It is drawn in a 160dp square
                            // clipped to 8dp corners and centered in the dialog. FillWidth scales
                            // the image to the square's width.
                            Image(
                                painter = painterResource(id = mineState.customerService.qrcodeRes),
                                contentDescription = "CustomerService",
                                modifier = Modifier
                                    .size(160.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .align(Alignment.CenterHorizontally),
                                contentScale = ContentScale.FillWidth
                            )
                            // The action buttons sit in a row aligned to the end of the dialog
                            // column, with cancel always first.
                            Row(
                                modifier = Modifier
                                    .align(Alignment.End),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                TextButton(
                                    onClick = { mineState.openCustomerServiceDialog = false },
                                ) {
                                    Text(text = "取消")
                                }
                                // The one-tap button is added only for a non-empty app id. Its
                                // handler clears the dialog flag before calling
                                // wechatCustomerService with the captured context, the
                                // customer-service data and the app id.
                                if (wechatAppId.isNotEmpty()) {
                                    TextButton(
                                        onClick = {
                                            mineState.openCustomerServiceDialog = false
                                            wechatCustomerService(
                                                mContext,
                                                mineState.customerService,
                                                wechatAppId
                                            )
                                        },
                                    ) {
                                        Text(text = "一键唤起")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * Draws one entry as a Card that holds a full-width clickable Row. The caller's modifier goes to
 * the Card, so outer padding and width are set by the caller. Padding inside the row is fixed
 * here.
 */
@Composable
private fun MineFunctionItem(
    text: String,
    imageVector: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier
    ) {
        // The click handler sits on the Row, which fills the card width, so the whole entry
        // responds to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The leading icon has 16dp padding on every side. At the default 24dp icon size, this
            // sets the row height to 56dp, and the text and chevron are centered within that
            // height.
            Icon(
                imageVector = imageVector,
                contentDescription = null,
                modifier = Modifier
                    .padding(16.dp)
            )
            Text(
                text = text,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 16.dp)
            )
            // This spacer takes the leftover width, so the chevron stays at the end of the row
            // whatever the text length.
            Spacer(
                modifier = Modifier
                    .weight(1.0f)
            )
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = 16.dp),
            )
        }
    }
}
