// Replacement of BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), not served by any registry in a
// support-library version: only the members this app calls.
package com.chad.library.adapter.base.entity;

import java.io.Serializable;

/**
 * One entry of a sectioned list: either a section header (isHeader, header title) or a row wrapping t.
 */
public abstract class SectionEntity<T> implements Serializable {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
