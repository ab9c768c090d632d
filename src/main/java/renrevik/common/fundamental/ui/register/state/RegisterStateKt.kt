package renrevik.common.fundamental.ui.register.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
public fun rememberRegisterState(): RegisterState {
    val context = LocalContext.current
    // Without keys, one RegisterState is kept across recompositions, holding the first context
    // even if LocalContext changes.
    return remember {
        RegisterState(context)
    }
}
