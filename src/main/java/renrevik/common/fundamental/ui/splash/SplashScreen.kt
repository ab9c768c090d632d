/*
 * Shows a full-screen splash whose centered content animates between a loading indicator and a
 * privacy hint, chosen by the state's showPrivacyDialog flag. The state is built with
 * popUpSplashToHome, while privacy detail requests are forwarded to navigateToPrivacy with their
 * type.
 */
package renrevik.common.fundamental.ui.splash

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import renrevik.common.basic.widget.ProcessLoading
import renrevik.common.fundamental.PrivacyType
import renrevik.common.fundamental.ui.privacy.PrivacyHint
import renrevik.common.fundamental.ui.splash.state.rememberSplashState

@Composable
public fun SplashScreen(
    popUpSplashToHome: () -> Unit,
    navigateToPrivacy: (type: PrivacyType) -> Unit,
) {
    val state = rememberSplashState(popUpSplashToHome)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(),
            contentAlignment = Alignment.Center,
        ) {
            // Branching on the lambda's showPrivacyDialog, not on the state, lets the outgoing
            // content keep its old value while the transition runs.
            AnimatedContent(
                targetState = state.showPrivacyDialog,
                modifier = Modifier.fillMaxWidth(),
            ) { showPrivacyDialog ->
                if (!showPrivacyDialog) {
                    Box(
                        contentAlignment = Alignment.TopStart,
                    ) {
                        ProcessLoading()
                    }
                } else {
                    // Agreeing goes to the state's privacyAgree; each detail request passes its
                    // PrivacyType straight to navigateToPrivacy.
                    PrivacyHint(
                        navigateToPrivacyDetail = { navigateToPrivacy(it) },
                        privacyAgree = state::privacyAgree,
                    )
                }
            }
        }
    }
}
