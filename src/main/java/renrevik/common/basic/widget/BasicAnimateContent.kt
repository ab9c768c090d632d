/*
 * Wraps AnimatedContent with one fixed slide-and-fade transition, so screens switch their content
 * the same way. The content lambda gets whichever state is entering or leaving.
 */
package renrevik.common.basic.widget

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable

/**
 * AnimatedContent that slides the new content in from the end (or from the bottom when vertical)
 * and fades the old one out. A null contentKey keys the content by the state itself.
 */
@Composable
fun <S> BasicAnimateContent(
    targetState: S,
    contentKey: ((S) -> Any?)? = null,
    vertical: Boolean = false,
    label: String = "BasicAnimateContent",
    content: @Composable AnimatedContentScope.(S) -> Unit
) {
    AnimatedContent(
        targetState = targetState,
        transitionSpec = {
            if (vertical) {
                // Offsets are a quarter of the content's height: content 400 px tall enters 100 px
                // low while the old content leaves 100 px upward, and both fade.
                slideInVertically { it / 4 } + fadeIn() togetherWith slideOutVertically { -it / 4 } + fadeOut()
            } else {
                // This is the same split on the x axis, using the content's width.
                slideInHorizontally { it / 4 } + fadeIn() togetherWith slideOutHorizontally { -it / 4 } + fadeOut()
            }
        },
        label = label,
        contentKey = contentKey ?: { it },
        content = content
    )
}
