// Stands in for the host SDK's resolution of a percentage feature.
package com.instabug.library.percentagefeatures

import kotlin.random.Random

/**
 * Takes the backend's share (0 to 1) of devices; a new share draws again whether this device is in.
 */
fun PercentageFeature.resolvePercentages(percentage: Float) {
    if (percentage.toDouble() == this.percentage) return
    this.percentage = percentage.toDouble()
    isEnabled = Random.nextDouble() < percentage
}
