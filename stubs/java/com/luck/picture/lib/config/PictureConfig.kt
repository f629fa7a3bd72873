// Replacement of PictureSelector 2.x (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib.config

/**
 * Selection modes and the request code the app passes to forResult.
 */
object PictureConfig {
    const val SINGLE = 1
    const val MULTIPLE = 2
    const val CHOOSE_REQUEST = 188
}
