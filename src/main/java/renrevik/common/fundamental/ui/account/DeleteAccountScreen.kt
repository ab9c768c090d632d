/*
 * Shows the delete-account page and drives DeleteAccountState in three steps: the user types the
 * password, the red button opens a confirmation dialog, and confirming calls deleteAccount with
 * navigateUp. The state is remembered inside the Scaffold content. Its Compose-backed fields
 * password, confirmDialog and processing are read here, so each change redraws the field, the
 * dialog or the ProcessDialog. The password is sent only on confirm; pressing the red button alone
 * changes nothing but the dialog flag.
 */
package renrevik.common.fundamental.ui.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.fundamental.ui.account.state.rememberDeleteAccountState

/**
 * Deletes the logged-in account after the password and a confirmation, then goes back.
 */
@Composable
fun DeleteAccountScreen(navigateUp: () -> Unit) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { RenrevikTopBar(title = "删除账号", navigateUp = navigateUp) },
    ) { padding ->
        val state = rememberDeleteAccountState()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
        ) {
            Text(text = "删除后账号及其会员权益将无法恢复。")

            // Every keystroke is written into state.password, which deleteAccount reads when it
            // runs. The field is masked and single-line, and an empty field is sent as an empty
            // password.
            OutlinedTextField(
                value = state.password,
                onValueChange = { state.password = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                label = { Text("Password") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )

            // Only raises the confirmation flag. The error container color marks the action as
            // destructive.
            Button(
                onClick = { state.confirmDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) {
                Text(text = "删除账号")
            }
        }

        // The dialog exists only while confirmDialog is true. A tap outside and the cancel button
        // both clear the flag, and deleteAccount clears it before its request starts.
        if (state.confirmDialog) {
            AlertDialog(
                onDismissRequest = { state.confirmDialog = false },
                confirmButton = {
                    TextButton(onClick = { state.deleteAccount(navigateUp) }) {
                        Text(text = "确认删除")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { state.confirmDialog = false }) {
                        Text(text = "取消")
                    }
                },
                text = { Text(text = "确定要删除当前账号吗？") },
            )
        }

        // Always composed with the current processing status. Its dismiss only resets the status
        // to Dismiss, so after a failed deletion the user stays here and can retry; on success,
        // deleteAccount itself navigates away.
        ProcessDialog(
            status = state.processing,
            onDismiss = { state.processing = ProcessDialogStatus.Dismiss },
        )
    }
}
