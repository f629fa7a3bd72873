// Replacement of PictureSelector 2.x (com.luck.picture.lib), not served by any registry: only the members this app calls.
package com.luck.picture.lib.entity

import java.io.Serializable

/**
 * One picked picture: the file it was read into, and the cropped and compressed copies. cutPath
 * and compressPath are empty when that step was not asked for; when it was asked for but left the
 * picture as it was, they name the same file as the step before.
 */
class LocalMedia(
    var path: String = "",
    var pictureType: String = "image/jpeg"
) : Serializable {
    var cutPath: String = ""
    var compressPath: String = ""
    var isCut = false
    var isCompressed = false
}
