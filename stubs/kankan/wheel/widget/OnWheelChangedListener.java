/*
 * Stand-in for the kankan wheel widget library, which no registry here serves: a small
 * replacement written from the game's calls.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
