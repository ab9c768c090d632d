/*
 * Shows a centred card with the alert dialog shape, telling the user they are not logged in, with
 * a button that asks the remembered login state to log in and passes navigateUp along. While the
 * state reports processing, the card shows only a loading indicator in place of the text and the
 * button.
 */
package renrevik.common.fundamental.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.ProcessLoading
import renrevik.common.fundamental.ui.login.state.rememberFakeLoginState

@Composable
fun FakeLoginDialog(
    navigateUp: () -> Unit,
) {
    val state = rememberFakeLoginState()

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        Surface(shape = AlertDialogDefaults.shape) {
            // Hiding the button while processing keeps a second tap from starting another login
            // while one is still running.
            if (state.processing) {
                Box(
                    modifier = Modifier.padding(16.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    ProcessLoading()
                }
            } else {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    Text(text = "您还未登录")

                    // navigateUp is handed to login rather than called here, so whether and when
                    // the dialog closes is left to the login state, not this click.
                    Button(
                        onClick = { state.login(navigateUp) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(text = "自动登录")
                    }
                }
            }
        }
    }
}
