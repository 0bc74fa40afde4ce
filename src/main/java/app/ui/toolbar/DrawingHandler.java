/*
 * Callback whose handleBack result says whether a back action was handled.
 */
package app.ui.toolbar;

public interface DrawingHandler
{
	boolean handleBack();
}
