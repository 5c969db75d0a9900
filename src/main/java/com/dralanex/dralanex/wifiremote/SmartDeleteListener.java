/*
 * Callback that receives a category position and a sub-category position for a delete click.
 */
package com.dralanex.dralanex.wifiremote;

public interface SmartDeleteListener
{
    void onDeleteClicked(int deviceCategoryPosition, int deviceSubCategoryPosition);
}
