/*
 * Contract for a section that exposes its child rows as a list whose element type is left open.
 */
package com.dralanex.dralanex.wifiremote;

import java.util.List;

public interface SmartSectionItem {

    List<?> getChildItems();
}
