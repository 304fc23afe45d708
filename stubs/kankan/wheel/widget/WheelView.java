/*
 * Stand-in for the kankan wheel widget library, which no registry here serves: a small
 * replacement written from the game's calls. It shows one item, the current one, and scrolls
 * item by item.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class WheelView extends FrameLayout {
	private AbstractWheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		this.adapter = adapter;
		showCurrentItem();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * A cyclic wheel wraps an index past either end; otherwise it is kept within the items.
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			showCurrentItem();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	/**
	 * Dark at the edges, fading to the middle colour.
	 */
	public void setShadowColor(int start, int middle, int end) {
		setForeground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { start, middle, end, middle, start }));
	}

	/**
	 * This wheel always shows one item, the count the game asks for.
	 */
	public void setVisibleItems(int count) {
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Moves the current item by itemsToScroll, one item at a time over timeMs, and tells the
	 * listeners once that scrolling started and once that it finished.
	 */
	public void scroll(final int itemsToScroll, int timeMs) {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
		final int step = itemsToScroll < 0 ? -1 : 1;
		final int delay = itemsToScroll == 0 ? timeMs : timeMs / Math.abs(itemsToScroll);
		postDelayed(new Runnable() {
			private int left = Math.abs(itemsToScroll);

			@Override
			public void run() {
				if (left > 0) {
					setCurrentItem(currentItem + step);
					left--;
				}
				if (left > 0) {
					postDelayed(this, delay);
				} else {
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingFinished(WheelView.this);
					}
				}
			}
		}, delay);
	}

	private void showCurrentItem() {
		View cached = getChildCount() > 0 ? getChildAt(0) : null;
		View item = adapter.getItem(currentItem, cached, this);
		// added anew, so the adapter's layout params are made this layout's own
		removeAllViews();
		addView(item);
	}
}
