/*
 * Callback that receives an item's list position and id.
 */
package com.gardera.universal.tv.remote.listeners;

public interface PhiDeleteListener {
    void onDeleteClicked(int pos, int id);
}
