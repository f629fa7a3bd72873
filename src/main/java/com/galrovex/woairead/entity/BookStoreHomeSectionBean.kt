/*
 * Wraps either a category header or a single book as one row of a sectioned list, so headers and
 * books can share the list.
 */
package com.galrovex.woairead.entity

import com.chad.library.adapter.base.entity.SectionEntity

class BookStoreHomeSectionBean : SectionEntity<CollBookBean> {

    var typeId = 0//书籍类别ID

    constructor(isHeader: Boolean, header: String, typeId: Int) : super(isHeader, header) {
        this.typeId = typeId
    }

    /**
     * Book rows never set typeId, so it stays 0.
     */
    constructor(data: CollBookBean) : super(data)
}
