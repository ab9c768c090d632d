/*
 * Shows a bottom sheet where the user picks one string from grouped text collections. The groups
 * load once in the background into a state list. Until that list has entries, a loading indicator
 * fills the sheet. After that, a scrollable tab row and a horizontal pager share one pager state,
 * so tabs and pages stay in step. Each page shows its group's strings as cards in a two-column
 * staggered grid. Tapping a card's icon passes the string to onTextPicker and then hides the sheet
 * through onVisibleChange(false), so the caller owns visibility.
 */
package renrevik.concise.widgets.text.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import renrevik.common.basic.widget.ProcessLoading
import renrevik.image.basic.emoji.RenrevikBottomSheet
import renrevik.resource.text.RenrevikTexts
import renrevik.resource.text.generateRenrevikTexts

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TextPickerBottomSheet(
    visible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    onTextPicker: (String) -> Unit,
) {
    val context = LocalContext.current

    // 文本类型
    val textTypes = remember { mutableStateListOf<RenrevikTexts.TextType>() }
    // Keyed on Unit, so the load runs once each time this composable enters composition rather
    // than on every visibility change, and leaving composition cancels it; the loading call itself
    // runs off the main thread on Dispatchers.Default.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.Default) {
            val texts = context.generateRenrevikTexts()
            // Clearing before adding replaces the contents, so the list always equals one loaded
            // result and never accumulates duplicate groups.
            textTypes.clear()
            textTypes.addAll(texts.data)
        }
    }

    // 对话框
    RenrevikBottomSheet(
        visible = visible,
        onVisibleChange = onVisibleChange,
        bottomTitle = { Text(text = "AI符号") },
        bottomActions = {
            Button(onClick = { onVisibleChange(false) }) { Text(text = "取消") }
        },
    ) {

        // An empty list doubles as the loading flag, so if the loaded data has no groups, the
        // loading indicator stays up indefinitely.
        if (textTypes.isEmpty()) {
            Box(modifier = Modifier.weight(1f)) {
                ProcessLoading()
            }
        } else {
            // A composition-bound scope is needed because animateScrollToPage is a suspend
            // function and tab clicks are plain callbacks.
            val scope = rememberCoroutineScope()

            // The page count lambda reads textTypes.size, so five groups give pages 0 to 4, one
            // per tab.
            val state = rememberPagerState { textTypes.size }
            // selectedTabIndex follows state.currentPage, so swiping the pager also moves the tab
            // indicator, and tapping a tab scrolls the pager.
            PrimaryScrollableTabRow(
                selectedTabIndex = state.currentPage,
                modifier = Modifier.fillMaxWidth()
            ) {
                textTypes.forEachIndexed { index, textType ->

                    Tab(
                        selected = state.currentPage == index,
                        onClick = { scope.launch { state.animateScrollToPage(index) } }
                    ) {
                        Text(
                            text = textType.type,
                            modifier = Modifier.padding(vertical = 16.dp),
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            // weight(1f) gives the pager whatever space the tab row leaves, so the grid scrolls
            // inside the sheet instead of pushing it taller.
            HorizontalPager(
                state = state,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) { pageIndex ->
                val textType = textTypes[pageIndex]
                // Two fixed columns; cards with longer strings grow taller, and the staggered
                // layout packs them without aligning rows.
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    reverseLayout = false,
                    verticalItemSpacing = 16.dp,
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    val texts = textType.texts
                    items(count = texts.size) { textIndex ->
                        val text = texts[textIndex]
                        Card(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(text = text, modifier = Modifier.padding(16.dp))
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.BottomEnd
                            ) {
                                // The picked text is delivered before the sheet is asked to close,
                                // so the caller receives it even if hiding removes this content.
                                IconButton(
                                    onClick = {
                                        onTextPicker.invoke(text)
                                        onVisibleChange(false)
                                    }
                                ) {
                                    Icon(
                                        imageVector = Icons.Outlined.TextFields,
                                        contentDescription = "星号"
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
