/*
 * Builds the registration screen as one Compose function: a back button, two heading lines, four
 * text fields, a register button and a consent row pinned to the bottom, with a progress dialog
 * over them. Every input is read from, and written back to, the object returned by
 * rememberRegisterState, so the screen holds no state of its own and recomposes when those values
 * change. The back button calls navigateUp directly, the register button hands popUpToHome to
 * state.register, and the two consent links call navigateToPrivacy with a PrivacyType. The
 * dialog's status also lives in that state object.
 */
package renrevik.common.fundamental.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.PrivacyType
import renrevik.common.fundamental.ui.register.state.rememberRegisterState
import renrevik.common.fundamental.widget.RenrevikCheckBox

@Composable
fun RegisterScreen(
    navigateUp: () -> Unit,
    popUpToHome: () -> Unit,
    navigateToPrivacy: (PrivacyType) -> Unit,
) {
    Scaffold(modifier = Modifier.fillMaxSize()) { padding ->
        val state = rememberRegisterState()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // statusBarsPadding keeps the back button clear of the status bar, because the Column
            // adds no top inset of its own.
            IconButton(
                modifier = Modifier.statusBarsPadding(),
                onClick = navigateUp,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null
                )
            }

            Text(
                text = "Welcome",
                fontStyle = FontStyle.Italic,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
                color = Color.DarkGray,
                modifier = Modifier.padding(start = 16.dp)
            )

            Text(
                text = "Register",
                fontStyle = FontStyle.Italic,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
                color = Color.DarkGray,
                modifier = Modifier.padding(start = 16.dp)
            )

            // Each field is controlled: it shows the current state value and keeps typed text only
            // because onValueChange assigns it back. fillMaxWidth comes before the paddings, so
            // the field spans the row and the 16 dp sit inside that width. On a 360 dp screen, for
            // example, the outline is 328 dp wide.
            OutlinedTextField(
                value = state.mobile,
                onValueChange = { state.mobile = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text("Mobile") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                ),
                singleLine = true,
                shape = RoundedCornerShape(16.dp)
            )

            // This field only stores its own text in verifyMobile. Nothing on this screen compares
            // it with mobile.
            OutlinedTextField(
                value = state.verifyMobile,
                onValueChange = { state.verifyMobile = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text("Confirm mobile") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                ),
                singleLine = true,
                shape = RoundedCornerShape(16.dp)
            )

            // PasswordVisualTransformation masks the characters on screen only; state.password
            // holds the text as typed.
            OutlinedTextField(
                value = state.password,
                onValueChange = { state.password = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text("Password") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                ),
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                shape = RoundedCornerShape(16.dp)
            )

            OutlinedTextField(
                value = state.verifyPassword,
                onValueChange = { state.verifyPassword = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text("Confirm password") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                ),
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                shape = RoundedCornerShape(16.dp)
            )

            // popUpToHome is passed through rather than called here, so the state object decides
            // whether and when registration leaves this screen.
            Button(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                onClick = { state.register(popUpToHome) }
            ) {
                Text("Register")
            }

            // weight(1f) gives the spacer whatever height the fixed items leave, which pushes the
            // consent row to the bottom of the Column.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )

            // 协议单选框
            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .navigationBarsPadding()
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The check box only mirrors privacyAgree. This screen does not stop the register
                // button from being pressed while it is unchecked.
                RenrevikCheckBox(
                    checked = state.privacyAgree,
                    onCheckedChange = { state.privacyAgree = it },
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(12.dp)
                )
                // The consent sentence is one annotated string with two clickable spans. The
                // string given to LinkAnnotation.Clickable is the link's tag; the visible text
                // comes from the append inside each withLink block. Reading
                // MaterialTheme.colorScheme.primary works here because buildAnnotatedString runs
                // during composition.
                Text(
                    text = buildAnnotatedString {
                        append("已阅读并同意")
                        withLink(
                            link = LinkAnnotation.Clickable(
                                "《用户协议》",
                                TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary))
                            ) {
                                // The first link opens the PrivacyType.User document and the
                                // second opens the PrivacyType.Privacy one. Both go through the
                                // same navigateToPrivacy callback.
                                navigateToPrivacy(PrivacyType.User)
                            }
                        ) {
                            append("《用户协议》")
                        }
                        append("和")
                        withLink(
                            link = LinkAnnotation.Clickable(
                                "《隐私政策》",
                                TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary))
                            ) {
                                navigateToPrivacy(PrivacyType.Privacy)
                            }
                        ) {
                            append("《隐私政策》")
                        }
                    },
                    fontSize = 10.sp,
                    style = TextStyle(
                        color = Color.White,
                    )
                )
            }
        }

        // The dialog follows state.processing alone. Dismissing it writes
        // ProcessDialogStatus.Dismiss back to that field, and it shows whatever status the field
        // holds.
        ProcessDialog(
            status = state.processing,
            onDismiss = { state.processing = ProcessDialogStatus.Dismiss }
        )
    }
}
