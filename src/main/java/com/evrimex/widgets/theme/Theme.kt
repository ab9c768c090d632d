/*
 * Wraps content in MaterialTheme with one fixed dark colour scheme and the app Typography. There
 * is no light scheme or dynamic colour, so the system dark-mode setting never changes the palette.
 */
package com.evrimex.widgets.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not named here, such as onPrimary or error, keep darkColorScheme's default values. The
 * palette therefore mixes these constants with Material's baseline dark colours.
 */
private val DarkColorScheme =
    darkColorScheme(
        primary = PrimaryColor,
        secondary = SecondaryColor,
        onSecondaryContainer = OnSecondaryContainerColor,
        secondaryContainer = SecondaryContainerColor,
        tertiary = TertiaryColor,
        background = BackgroundColor,
        surface = SurfaceColor,
        onSurfaceVariant = onSurfaceVariantColor,
        surfaceContainerHigh = surfaceContainerHighColor,
        surfaceContainerHighest = SurfaceContainerHighestColor,
    )

@Composable
fun RenrevikTheme(content: @Composable () -> Unit) {
    val colorScheme = DarkColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content,
    )
}
