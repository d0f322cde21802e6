/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's SectionEntity, written for this project's callers;
 * not the library's code.
 *
 * A list row that is either a section header (isHeader, header text) or an item wrapping t.
 * Kotlin callers read and write the public fields directly (item.isHeader, item.header, item.t).
 */
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    /** A header row; t stays null unless the subclass sets it. */
    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    /** An item row wrapping t. */
    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
