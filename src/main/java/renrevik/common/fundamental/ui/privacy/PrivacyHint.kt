/*
 * Draws the consent block: a title, a paragraph naming the user agreement and the privacy policy,
 * and an agree button. The two agreement titles are link spans that call navigateToPrivacyDetail
 * with User or Privacy, and the rest of the paragraph is plain text. Agreeing only calls
 * privacyAgree; this composable keeps no state and stores nothing.
 */
package renrevik.common.fundamental.ui.privacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import renrevik.common.fundamental.PrivacyType

/**
 * The first-launch consent: the two agreement titles open their texts, the button agrees.
 */
@Composable
fun PrivacyHint(
    navigateToPrivacyDetail: (PrivacyType) -> Unit,
    privacyAgree: () -> Unit,
) {
    // One link style, taken from the theme's primary color, is shared by both links so they look
    // the same.
    val linkStyles = TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = "用户协议与隐私政策", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(
            text = buildAnnotatedString {
                append("欢迎使用！请您仔细阅读")
                // The first argument is the link's tag. The clickable text is what is appended
                // inside the block, and a click opens the user agreement.
                withLink(LinkAnnotation.Clickable("《用户协议》", linkStyles) { navigateToPrivacyDetail(PrivacyType.User) }) {
                    append("《用户协议》")
                }
                append("和")
                // Same pattern as above, opening the privacy policy instead.
                withLink(LinkAnnotation.Clickable("《隐私政策》", linkStyles) { navigateToPrivacyDetail(PrivacyType.Privacy) }) {
                    append("《隐私政策》")
                }
                append("，点击“同意”即表示您已阅读并同意上述协议。")
            },
        )
        // privacyAgree is passed straight through; whatever agreeing records is up to the caller.
        Button(onClick = privacyAgree, modifier = Modifier.fillMaxWidth()) {
            Text(text = "同意")
        }
    }
}
