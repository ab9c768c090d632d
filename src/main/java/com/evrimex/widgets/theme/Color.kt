/*
 * Colour constants that Theme.kt feeds into its dark colour scheme.
 */
package com.evrimex.widgets.theme

import androidx.compose.ui.graphics.Color

/**
 * Each literal is 0xAARRGGBB with FF alpha, so every colour is fully opaque. Primary and secondary
 * share this value.
 */
val PrimaryColor = Color(0xFF60C1FE)

val SecondaryColor = Color(0xFF60C1FE)

val TertiaryColor = Color(0xFFEFB8C8)

val BackgroundColor = Color(0xFF141210)

val OnSecondaryContainerColor = Color(0xFFCBC5C1)

val SurfaceColor = Color(0xFF221F1D)

val SurfaceContainerHighestColor = Color(0xFF1D1B19)

val onSurfaceVariantColor = Color(0xFFCBC5C1)

val surfaceContainerHighColor = Color(0xFF2C2927)

val SecondaryContainerColor = Color(0xFF4E4438)
