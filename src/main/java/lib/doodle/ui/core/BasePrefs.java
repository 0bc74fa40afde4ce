package lib.doodle.ui.core;

/**
 * The activity's preferences; load reads them again, e.g. when the activity resumes after the
 * settings screen.
 */
public abstract class BasePrefs {
	public abstract boolean isToolbarOnLeft();

	protected abstract void loadToolbarPosition();

	/**
	 * Final, so each reload always runs loadToolbarPosition and nothing else.
	 */
	public final void load() {
		loadToolbarPosition();
	}
}
