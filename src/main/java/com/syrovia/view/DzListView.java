/*
 * Extends ListView with three helpers: a full refresh that throws away recycled row views, a
 * lookup of the checked item, and a measuring mode for lists placed inside scroll containers. A
 * scroll listener records the first visible position and its top offset whenever scrolling stops,
 * and refreshList reads that pair back after rebuilding the rows. onMeasure checks once per
 * attachment for a scrolling ancestor and caches the answer in scrollParentState.
 * onAttachedToWindow clears that state, so the check runs again after the view is moved.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.syrovia.common.Logger2;
import com.syrovia.common.ReflectUtils;

public class DzListView extends ListView {
	public static final Logger2 LOG = Logger2.forName("DzListView");

	/**
	 * Returns the caller's own adapter by looking through the HeaderViewListAdapter that ListView
	 * wraps around it when headers or footers exist. Returns null when the list or its adapter is
	 * null.
	 */
	public static ListAdapter unwrapAdapter(ListView listView) {
		if (listView == null) return null;
		ListAdapter adapter = listView.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	public DzListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Position and pixel offset of the first visible row at the last idle scroll state; both stay
	 * 0 until scrolling first stops.
	 */
	private int scrollPosition = 0;
	private int scrollOffset = 0;

	public DzListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is SCROLL_STATE_IDLE. The offset is the child's top measured from the padding
				// edge, e.g. a row at top 40 with padding 16 gives 24. With no children,
				// getChildAt(0) is null, the exception is swallowed and the previous values stay.
				if (scrollState == 0) {
					try {
						DzListView.this.scrollPosition = view.getFirstVisiblePosition();
						DzListView.this.scrollOffset = view.getChildAt(0).getTop() - view.getPaddingTop();
					} catch (Exception e) {
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Empties the list's internal RecycleBin through reflection, then re-applies the adapter's
	 * view type count so the bin is rebuilt for the current types. Returns false if the field is
	 * absent or either call throws, which makes refreshList fall back to setAdapter. For an
	 * adapter that is not a BaseAdapter, the type count step is skipped and the method returns
	 * true.
	 */
	public boolean resetRecycler() {
		Object recycler = ReflectUtils.getFieldValue(this, "mRecycler");
		if (recycler == null) return false;

		try {
			ReflectUtils.invokeMethod(ReflectUtils.findMethod(recycler.getClass(), "clear"), recycler);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

		ListAdapter adapter = unwrapAdapter(this);
		if (adapter instanceof BaseAdapter) {
			try {
				ReflectUtils.invokeMethod(ReflectUtils.findMethod(recycler.getClass(), "setViewTypeCount", int.class), recycler, ((BaseAdapter) adapter).getViewTypeCount());
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * Steps run in order: the data is notified first, then the child views are detached, then the
	 * cache is cleared, so the next layout pass binds every row again.
	 */
	public void refreshList() {
		ListAdapter adapter = unwrapAdapter(this);
		if (adapter == null) return;

		if (adapter instanceof BaseAdapter) { // 尝试让adapter刷新数据。
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
		removeAllViewsInLayout(); // 尝试让ListView刷新界面。
		if (!resetRecycler()) { // 通过反射清除视图缓存，以便界面完全刷新。
			setAdapter(adapter); // 反射清除失败时，重新设置Adapter来强制刷新列表。
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			setSelectionFromTop(scrollPosition, scrollOffset); // 恢复之前记录的滑动位置
		}
	}

	/**
	 * The item is looked up through getAdapter(), so header rows count in the position, as they do
	 * for getCheckedItemPosition. Returns null when no item is checked, since the position is then
	 * negative.
	 */
	public Object getCheckedItem() {
		int position = getCheckedItemPosition();
		return position < 0 ? null : getAdapter().getItem(position);
	}

	protected int scrollParentState = 0;

	@Override
	protected void onAttachedToWindow() {
		scrollParentState = 0;
		super.onAttachedToWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The ancestor walk runs only on the first measure after attaching. Any exception during
		// the walk leaves the state at 2, so the given height spec is used unchanged.
		if (scrollParentState == 0) {
			// scrollParentState：0 未检测；1 嵌套在 ScrollView 或 AbsListView 中；2 未嵌套。
			// 重置为0后会重新检测。
			scrollParentState = 2;
			try {
				ViewParent parent = getParent();
				while (parent != null) {
					if (parent instanceof ScrollView || parent instanceof AbsListView) {
						scrollParentState = 1;
						break;
					}
					parent = parent.getParent();
				}
			} catch (Throwable e) {
			}
		}

		// 嵌套在滚动容器中时，按全部内容的高度测量。
		super.onMeasure(widthMeasureSpec, scrollParentState == 1 ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec);
	}
}
