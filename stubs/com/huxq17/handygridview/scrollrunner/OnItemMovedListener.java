// Stand-in for the HandyGridView library interface OnItemMovedListener (library not on any
// registry): implemented by a HandyGridView's adapter, told when the user moves an item.
package com.huxq17.handygridview.scrollrunner;

public interface OnItemMovedListener {
    void onItemMoved(int from, int to);

    /** A fixed item cannot be moved, nor another moved onto its place. */
    boolean isFixed(int position);
}
