/*
 * Stand-in for the kankan wheel widget library, which no registry here serves: a small
 * replacement written from the game's calls.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the wheel its item count and the view of each item.
 */
public abstract class AbstractWheelAdapter {
	public abstract int getItemsCount();

	public abstract View getItem(int index, View cachedView, ViewGroup parent);
}
