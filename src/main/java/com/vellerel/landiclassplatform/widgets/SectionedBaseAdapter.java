package com.vellerel.landiclassplatform.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的Adapter
 * <p>
 * Subclasses describe sections (each with one header row) and the items in them; this class maps
 * them onto the flat positions a ListView uses. Position 0 is the header of section 0, followed
 * by its items, then the header of section 1, and so on. For example, sections with 2 and 1 items
 * give: header 0, item (0,0), item (0,1), header 1, item (1,0).
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Worked out from the sections on every call, so it always matches the subclass's data.
     */
    @Override
    public final int getCount() {
        int total = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            total += getCountForSection(i) + 1;
        }
        return total;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return null;
        }
        return getItem(section, getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            // Header ids are negative so they never clash with item ids.
            return -1 - section;
        }
        return getItemId(section, getPositionInSectionForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Header rows are not clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * 某个位置所在的分组；超出范围时返回最后一个分组
     */
    @Override
    public final int getSectionForPosition(int position) {
        int sectionStart = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int sectionEnd = sectionStart + getCountForSection(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                return i;
            }
            sectionStart = sectionEnd;
        }
        return Math.max(0, sections - 1);
    }

    /**
     * 某个位置在分组内的序号；分组的头部为 -1
     */
    public int getPositionInSectionForPosition(int position) {
        int section = getSectionForPosition(position);
        return position - getHeaderPosition(section) - 1;
    }

    @Override
    public final boolean isSectionHeader(int position) {
        int section = getSectionForPosition(position);
        return getSectionCount() > 0 && position == getHeaderPosition(section);
    }

    /**
     * 分组头部的列表位置
     */
    @Override
    public int getHeaderPosition(int section) {
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += getCountForSection(i) + 1;
        }
        return position;
    }
}
