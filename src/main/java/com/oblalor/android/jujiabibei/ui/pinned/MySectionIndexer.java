package com.oblalor.android.jujiabibei.ui.pinned;

import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * Sections from PinnedEntity rows; positions are list positions (mMap is a section's first).
 */
public class MySectionIndexer implements SectionIndexer {

    private final ArrayList<PinnedEntity> mEntities;

    public MySectionIndexer(ArrayList<PinnedEntity> entities) {
        mEntities = entities != null ? entities : new ArrayList<PinnedEntity>();
    }

    /**
     * The header names (mLeftName) of the sections.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[mEntities.size()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = mEntities.get(i).mLeftName;
        }
        return sections;
    }

    /**
     * A section past the last gives one past the last row, so no row starts it.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || mEntities.isEmpty()) {
            return -1;
        }
        if (section >= mEntities.size()) {
            PinnedEntity last = mEntities.get(mEntities.size() - 1);
            return last.mMap + last.mCount;
        }
        return mEntities.get(section).mMap;
    }

    /**
     * The last section starting at or before the position, e.g. sections at 0, 1 and 4 give
     * section 1 for position 3. Returns -1 before the first section.
     */
    @Override
    public int getSectionForPosition(int position) {
        int section = -1;
        for (int i = 0; i < mEntities.size() && mEntities.get(i).mMap <= position; i++) {
            section = i;
        }
        return section;
    }
}
