/*
 * Groups saved remotes under one heading text as a single section item for the sectioned list.
 */
package com.gardera.universal.tv.remote.model;

import com.gardera.universal.tv.remote.util.PhiSavedRemote;
import com.gardera.universal.tv.remote.util.sectionrecycler.PhiSectionItem;

import java.util.List;

public class PhiSavedRemoteSectionList implements PhiSectionItem {
    private List<PhiSavedRemote> savedRemotes;
    String sectionText;
    public PhiSavedRemoteSectionList( List<PhiSavedRemote> savedRemotes, String sectionText) {
        this.savedRemotes = savedRemotes;
        this.sectionText= sectionText;

    }

    @Override
    public List<PhiSavedRemote> getChildItems() { return savedRemotes; }

    public String getSectionText() {
        return sectionText;
    }

}
