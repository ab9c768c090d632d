package renrevik.common.fundamental.ui.register.state

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.FlowCollector
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.common.fundamental.service.UserService

// Registers with each incoming value, saves the reply to the basic data store
// and passes the stored preferences on downstream.
public class RegisterStateCollector<T>(
    private val downstream: FlowCollector<T>,
    private val state: RegisterState,
) : FlowCollector<String> {

    /**
     * If registration throws, nothing is stored and downstream receives no value for this input.
     */
    override suspend fun emit(value: String) {
        val reply = UserService.register(
            state.context.packageName,
            value,
            state.mobile,
            state.password,
        )
        val dataStore = state.context.basicDataStore
        // The edit starts only after the reply arrives. The cast to T is unchecked, so a
        // mismatched T fails only where downstream uses the value.
        val res = dataStore.edit(
            registerPreferencesEdit(reply),
        ) as T
        downstream.emit(res)
    }
}
