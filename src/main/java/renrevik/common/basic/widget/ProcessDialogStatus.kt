/*
 * Because the interface is sealed, a when over a status must cover all three cases or add an else
 * branch.
 */
package renrevik.common.basic.widget

/**
 * What ProcessDialog shows: nothing, the loading dialog, or a message with an OK button.
 */
sealed interface ProcessDialogStatus {
    data object Dismiss : ProcessDialogStatus
    data object Processing : ProcessDialogStatus
    data class Message(val msg: String) : ProcessDialogStatus
}
