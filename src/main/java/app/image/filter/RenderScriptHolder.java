/*
 * Lazily creates a `RenderScript` for the stored context and hands out the same instance a limited
 * number of times, then destroys it and creates a new one. `release` destroys the current
 * instance.
 */
package app.image.filter;

import android.content.Context;
import android.renderscript.RenderScript;

public class RenderScriptHolder {
	
	private static final int MAX_USES = 10;
	private final Context context;
	private RenderScript renderScript;
	private int useCount;
	
	public RenderScriptHolder( Context ctx ) {
		this.context = ctx;
	}
	
	public synchronized void release()
	{
		if( renderScript != null ) {
			renderScript.destroy();
			renderScript = null;
		}
	}
	
	public Context getContext()
	{
		return this.context;
	}
	
	// Hands out the same instance a limited number of times before recreating it.
	public synchronized RenderScript getRenderScript()
	{
		if( renderScript != null ) {
			// After the first creation `useCount` is 0, so the instance is returned ten more
			// times. It is then recreated with `useCount` set to 1, which leaves nine reuses
			// before the next recreation.
			if( useCount++ < MAX_USES ) {
				return renderScript;
			}
			renderScript.destroy();
			this.renderScript = null;
			useCount = 1;
		}
		
		renderScript = RenderScript.create( context );
		return renderScript;
	}
}
