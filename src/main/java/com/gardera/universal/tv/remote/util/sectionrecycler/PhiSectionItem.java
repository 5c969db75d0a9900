/*
 * Section model whose children come back as a list of any type.
 */
package com.gardera.universal.tv.remote.util.sectionrecycler;

import java.util.List;

public interface PhiSectionItem {
    public List<?> getChildItems();
}
