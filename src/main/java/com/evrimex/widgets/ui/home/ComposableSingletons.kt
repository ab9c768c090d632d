/*
 * Holds two composable lambdas for the home screen: the home_title drawable as an image, and the
 * filled Person icon. The object creates each lambda once, so callers can reuse them without
 * building a new one. Both pass a null content description, so accessibility services treat them
 * as decorative.
 */
package com.evrimex.widgets.ui.home

import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.evrimex.widgets.R

internal object ComposableSingletons {
  val titleImage: @Composable () -> Unit = {
    Image(
      painter = painterResource(R.drawable.home_title),
      contentDescription = null,
    )
  }

  val personIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Person,
      contentDescription = null,
    )
  }
}
