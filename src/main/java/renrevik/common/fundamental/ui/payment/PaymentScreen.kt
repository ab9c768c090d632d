/*
 * Shows the VIP purchase page: a card describing the offer, a line of agreement text whose title
 * is a clickable link, and a pay button. The button passes the hosting Activity to
 * PaymentState.pay, and the agreement link calls navigateToPrivacy with PrivacyType.VIP.
 * ProcessDialog is given the state's processing status. Dismissing it only resets the status, so
 * the page stays open after both success and failure.
 */
package renrevik.common.fundamental.ui.payment

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.fundamental.PrivacyType
import renrevik.common.fundamental.ui.payment.state.rememberPaymentState

/**
 * The VIP offer that the gate opens, with the VIP service agreement and the pay button.
 */
@Composable
fun PaymentScreen(
    navigateUp: () -> Unit,
    navigateToPrivacy: (PrivacyType) -> Unit,
) {
    val state = rememberPaymentState()
    // LocalActivity can be null when no Activity hosts the composition; in that case the pay
    // button does nothing.
    val activity = LocalActivity.current
    Scaffold(topBar = { RenrevikTopBar("开通会员", navigateUp) }) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(text = "VIP会员", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Text(text = "解锁全部桌面组件，永久有效")
                }
            }
            Text(
                text = buildAnnotatedString {
                    append("开通即表示同意")
                    // The string given to Clickable is the link's tag. Only the text appended
                    // inside this block is clickable, and the click opens the VIP agreement.
                    withLink(
                        LinkAnnotation.Clickable(
                            "《会员服务协议》",
                            TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary)),
                        ) { navigateToPrivacy(PrivacyType.VIP) },
                    ) {
                        append("《会员服务协议》")
                    }
                },
                fontSize = 12.sp,
            )
            Button(
                onClick = { activity?.let { state.pay(it) } },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "立即开通")
            }
        }
        ProcessDialog(
            status = state.processing,
            onDismiss = { state.processing = ProcessDialogStatus.Dismiss },
        )
    }
}
