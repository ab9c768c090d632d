package com.evrimex.widgets.ui.home

import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.evrimex.widgets.R

/**
 * Each lambda is created once and shared, so every caller gets the same instance.
 */
internal object ComposableSingletonsHomePageKt {
  /**
   * A null description makes screen readers skip the title image.
   */
  val lambda_837668422: @Composable () -> Unit = {
    val localPainter: androidx.compose.ui.graphics.painter.Painter = painterResource(R.drawable.home_title)
    val localContentDescription: kotlin.String? = null
    Image(
      painter = localPainter,
      contentDescription = localContentDescription,
    )
  }

  /**
   * A null description leaves the person icon unlabelled for screen readers.
   */
  val lambda_1360792057: @Composable () -> Unit = {
    val localImageVector: androidx.compose.ui.graphics.vector.ImageVector = Icons.Filled.Person
    val localContentDescription: kotlin.String? = null
    Icon(
      imageVector = localImageVector,
      contentDescription = localContentDescription,
    )
  }
}
