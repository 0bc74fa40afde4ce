package app.core;

import android.content.Context;
import android.view.View;

/**
 * A view holding one ad, as the ads service hands it out. The stand-in never makes one.
 */
public abstract class AdView extends View {
	/**
	 * The only constructor takes just a context.
	 */
	public AdView(final Context context) {
		super(context);
	}

	/**
	 * Frees the ad; the view is not used again.
	 */
	public abstract void destroy();
}
