package eu.eldenia.registration.ui.activity

import android.content.res.Configuration

/**
 * Check if the current device is a tablet (smallestWidthDp is equal or higher than 600 dp).
 */
fun Configuration.isTablet() = smallestScreenWidthDp >= 600
