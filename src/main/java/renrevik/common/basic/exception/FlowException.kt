package renrevik.common.basic.exception

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

/**
 * Emits the non-null values of successful results and passes failures to [onCatch].
 */
fun <T> Flow<Result<T>>.resultCatchFilter(onCatch: suspend (e: Throwable) -> Unit): Flow<T> =
    transform { value ->
        if (value.isSuccess) {
            // A successful null value is dropped; it is neither emitted nor passed to onCatch.
            value.getOrNull()?.let {
                emit(it)
            }
        }
        if (value.isFailure) {
            onCatch(value.exceptionOrNull() ?: Throwable("unknown error"))
        }
    }
