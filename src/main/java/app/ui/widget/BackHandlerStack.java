/*
 * Keeps a stack of handlers and passes each back action only to the handler pushed last.
 */
package app.ui.widget;

import app.ui.toolbar.DrawingHandler;

import java.util.ArrayList;
import java.util.List;

public class BackHandlerStack implements DrawingHandler
{
	private final List<DrawingHandler> handlers = new ArrayList<>();

	public BackHandlerStack()
	{

	}

	public void push(DrawingHandler h)
	{
		// Null handlers are dropped, so the list never holds null.
		if(h != null)
		{
			handlers.add(h);
		}
	}

	@Override
	public boolean handleBack()
	{
		final List<DrawingHandler> handlers = this.handlers;
		int n = handlers.size();
		// An empty stack returns false; otherwise the top handler's result is returned, and that
		// handler stays on the stack.
		return n > 0 && handlers.get(n - 1).handleBack();
	}

	public void clear()
	{
		this.handlers.clear();
	}

	public DrawingHandler pop()
	{
		DrawingHandler res = null;

		int n = this.handlers.size();
		// Popping an empty stack returns null rather than throwing.
		if(n > 0)
		{
			res = handlers.remove(n - 1);
		}

		return res;
	}
}
