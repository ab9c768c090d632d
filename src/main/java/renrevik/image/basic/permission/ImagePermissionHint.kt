/*
 * Shows an animated warning card about photo-album access, chosen by the current image-permission
 * status. ImagePermissionHint reads the status and the click handler from a permission state
 * object, then picks the title, text and buttons for each status. LimitedAccessContent lays out
 * the card itself: an icon and title row, a smaller detail text, and a button row with optional
 * slots at each end.
 */
package renrevik.image.basic.permission

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The enabled flag and onPermissionChange are not used here directly; they are only passed on to
 * the permission state.
 */
@Composable
fun ImagePermissionHint(
    onPermissionChange: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean
) {
    // The returned object supplies both the status that drives the card and buttonClick, which
    // every button here calls.
    val permission = rememberImagePermissionState(enabled, onPermissionChange)
    val status = permission.status
    // The content is keyed on status, so a status change fades out and shrinks the old card while
    // the new one fades in and expands. Going to Hide therefore collapses the card instead of
    // removing it abruptly.
    AnimatedContent(status, modifier = modifier,
        transitionSpec = {
            fadeIn() + expandVertically() togetherWith fadeOut() + shrinkVertically()
        }
    ) { it ->
        when (it) {
            // UserReject shows the album-permission explanation with a single error-colored button
            // in the trailing slot.
            ImagePermissionStatus.UserReject -> {
                LimitedAccessContent(title = "相册存储权限", detail = "App 想访问您的相册，以便展示您的相册内容，这不会将您的任何图片视频上传至云端，也不会读取您未选择的内容，如您不允许，将无法选择图片视频进行编辑。",
                    modifier = Modifier.fillMaxWidth(),
                    trailingContent = {
                        TextButton(
                            onClick = permission::buttonClick, colors = ButtonDefaults.textButtonColors(
                                contentColor = MaterialTheme.colorScheme.error
                            )
                        ) {
                        }
                    })
            }
            // ShowRationale renders the same card as UserReject, so both states look identical to
            // the user.
            ImagePermissionStatus.ShowRationale -> {
                LimitedAccessContent(title = "相册存储权限", detail = "App 想访问您的相册，以便展示您的相册内容，这不会将您的任何图片视频上传至云端，也不会读取您未选择的内容，如您不允许，将无法选择图片视频进行编辑。",
                    modifier = Modifier.fillMaxWidth(),
                    trailingContent = {
                        TextButton(
                            onClick = permission::buttonClick, colors = ButtonDefaults.textButtonColors(
                                contentColor = MaterialTheme.colorScheme.error
                            )
                        ) {
                        }
                    })
            }
            // LimitedAccess has buttons in both the leading and trailing slots. Both call the same
            // buttonClick, so the handler cannot tell which side was tapped.
            ImagePermissionStatus.LimitedAccess -> {
                LimitedAccessContent(title = "无法完全访问您的相册", detail = "请允许访问所有相册文件权限，以选择您相册中的所有图片视频进行编辑与保存处理。",
                    modifier = Modifier.fillMaxWidth(),
                    leadingContent = {
                        TextButton(
                            onClick = permission::buttonClick, colors = ButtonDefaults.textButtonColors(
                                contentColor = MaterialTheme.colorScheme.error
                            )
                        ) {
                        }
                    },
                    trailingContent = {
                        TextButton(
                            onClick = permission::buttonClick, colors = ButtonDefaults.textButtonColors(
                                contentColor = MaterialTheme.colorScheme.error
                            )
                        ) {
                        }
                    })
            }
            // Nothing is drawn here, which lets the animation shrink the previous card to zero
            // height.
            ImagePermissionStatus.Hide -> {

            }
        }
    }
}

/**
 * leadingContent and trailingContent default to empty lambdas, so a caller can fill either end of
 * the bottom row, both, or neither.
 */
@Composable
fun LimitedAccessContent(
    title: String,
    detail: String,
    modifier: Modifier = Modifier,
    leadingContent: @Composable () -> Unit = {},
    trailingContent: @Composable () -> Unit = {}
) {
    // The caller's modifier is applied before the background, so any padding it adds stays outside
    // the colored area.
    Column(modifier = modifier.background(MaterialTheme.colorScheme.errorContainer)) {
        Row(
            modifier = Modifier
                .padding(start = 16.dp)
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // contentDescription is null, so screen readers skip the icon and read the title that
            // follows.
            Icon(
                Icons.Filled.WarningAmber, contentDescription = null
            )
            Text(
                title, fontWeight = FontWeight.Bold
            )
        }
        Text(
            detail, modifier = Modifier.padding(horizontal = 16.dp), fontSize = 12.sp
        )
        // Both slots are top-aligned, so buttons of different heights line up at their top edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            leadingContent()
            // The weighted spacer takes all the free width, which keeps the trailing slot at the
            // right edge even when leadingContent is empty.
            Spacer(Modifier.weight(1F))
            trailingContent()
        }
    }
}
