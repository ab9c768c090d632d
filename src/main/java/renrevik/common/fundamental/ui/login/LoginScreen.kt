/*
 * Renders the login form over LoginState. Two fields write mobile and password straight into the
 * state, the button calls login with navigateUp, and a text button hands over to registration.
 * LoginState is created inside the Scaffold content and keeps its values across recompositions.
 * Its processing status is the only thing fed back to the UI, through ProcessDialog. A successful
 * login leaves the screen from inside LoginState, while a failure keeps the user here with the
 * message until it is dismissed.
 */
package renrevik.common.fundamental.ui.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.fundamental.ui.login.state.rememberLoginState

/**
 * Login form: a successful login stores the account and goes back; the link opens Register.
 */
@Composable
fun LoginScreen(
    navigateUp: () -> Unit,
    navigateToRegister: () -> Unit,
) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { RenrevikTopBar(title = "登录", navigateUp = navigateUp) },
    ) { padding ->
        val state = rememberLoginState()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The phone keyboard is shown, but any text is accepted; no length or format check
            // runs before login.
            OutlinedTextField(
                value = state.mobile,
                onValueChange = { state.mobile = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text("Mobile") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )

            // The password is masked and single-line, and its plain value is what LoginState
            // sends.
            OutlinedTextField(
                value = state.password,
                onValueChange = { state.password = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text("Password") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )

            // The button stays enabled in every state. Each click starts a login with the fields
            // as they are at that moment, empty ones included.
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                onClick = { state.login(navigateUp) },
            ) {
                Text("登录")
            }

            // Goes to registration directly; the typed mobile and password are not passed along.
            TextButton(onClick = navigateToRegister) {
                Text("没有账号？注册")
            }
        }

        // Dismissing only resets the status to Dismiss, which clears a failure message so the form
        // can be tried again.
        ProcessDialog(
            status = state.processing,
            onDismiss = { state.processing = ProcessDialogStatus.Dismiss },
        )
    }
}
