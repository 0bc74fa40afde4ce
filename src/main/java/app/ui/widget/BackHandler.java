package app.ui.widget;

/**
 * Answers whether a back press counts as handled by this object.
 */
public interface BackHandler
{
	boolean isHandled();
}
