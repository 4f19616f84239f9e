/*
 * Flattens sections into list positions, with one header row before each section's items, and maps
 * each list position back to its section and its index inside that section. Subclasses supply
 * counts, items, ids and views per section, and the final overrides route each list position to
 * them. Every lookup walks the sections from the start.
 */
package cc.widgets.sectionlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：每组先是一行组头，再是该组的各行。
 * 列表位置与（组，组内位置）的换算在这里完成，子类只按组提供数据和视图。
 */
public abstract class SectionedBaseAdapter<T> extends BaseAdapter {

	/**
	 * Two view types, so recycled header views come back only for header rows.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	/**
	 * The context is not used.
	 */
	public SectionedBaseAdapter(Context context) {
	}

	public abstract T getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		// Each section adds one header row plus its items: counts 2 and 3 give 7.
		for (int i = 0; i < getSectionCount(); i++) {
			count += 1 + getCountForSection(i);
		}
		return count;
	}

	/** 列表位置所在的组 */
	public final int getSectionForPosition(int position) {
		// With counts 2 and 3, section 0 covers positions 0 to 2 and section 1 covers 3 to 6, so
		// position 4 gives 1; positions past the end give -1.
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + 1 + getCountForSection(i);
			if (position < end) {
				return i;
			}
			start = end;
		}
		return -1;
	}

	/** 组内位置；组头为-1 */
	private int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int end = start + 1 + getCountForSection(i);
			if (position < end) {
				// Offset from the section start, minus the header row: position 4 gives 4 - 3 - 1
				// = 0, and position 3 gives -1.
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	public final boolean isSectionHeader(int position) {
		// Also true for positions past the end, since those return -1 as well.
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public final Object getItem(int position) {
		if (isSectionHeader(position)) {
			// A header row has no item of its own.
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		if (isSectionHeader(position)) {
			return -1;
		}
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}
}
