package app.ui.dialog;

import android.content.Context;

import app.core.AppActivity;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.ImageSourceView;

/**
	ImageSourcePanel:
	Contains the fixed image source pane.
	See also
	<br/>ImageSourceView.
	<p/>
*/
public class ImageSourcePanel extends BaseDialog {
	/**
		The pane view.
	*/
	private ImageSourceView imageSourceView;
	
	/**
		Creates a new ImageSourcePanel.
		@param context the Context.
		@param activity the AppActivity.
		@param baseName the base name.
		@param dialogFlags the flags.
	*/
	public ImageSourcePanel(Context context, AppActivity activity, String baseName, int dialogFlags) {
		this(context, activity, baseName, dialogFlags, null);
	}
	
	/**
		Creates a new ImageSourcePanel.
		@param context the Context.
		@param activity the AppActivity.
		@param baseName the base name.
		@param dialogFlags the flags.
		@param imageSourcePane the ImageSourceView.
	*/
	public ImageSourcePanel(Context context, AppActivity activity, String baseName, int dialogFlags, ImageSourceView imageSourcePane) {
		super(context, activity, baseName, dialogFlags);
		
		// A supplied pane is reused as is, so a body detached from one panel can be handed to a
		// new one; null builds a fresh view.
		this.imageSourceView = (imageSourcePane == null) ? new ImageSourceView(context, activity) : imageSourcePane;
		
		this.setBody(this.imageSourceView);
	}

	/**
		Returns the receiver's ImageSourceListener.
		@return the receiver's ImageSourceListener.
	*/
	public ImageSourceView.ImageSourceListener getImageSourceListener() {
		// The field becomes null after detachBody, so the listener reads as null from then on.
		return (this.imageSourceView == null) ? null : this.imageSourceView.getImageSourceListener();
	}

	/**
			Sets the ImageSourceListener.
			@param imageSourceListener the ImageSourceListener.
	*/
	public void setImageSourceListener(ImageSourceView.ImageSourceListener imageSourceListener) {
		// After detachBody the listener can no longer be set, and the call is silently dropped.
		if(this.imageSourceView != null)
			this.imageSourceView.setImageSourceListener(imageSourceListener);
	}
	
	/**
		Removes the body {@link ImageSourceView} from the receiver and returns it.
		
		@return The removed body, or null if it was already removed.
	*/
	public ImageSourceView detachBody() {
		ImageSourceView body = this.imageSourceView;
	
		// A second call finds the field already cleared and returns null without touching the body
		// again.
		if(body == null) return null;
		
		this.setBody(null);
		// Clearing the field makes the panel forget the view, so the caller owns it from here on.
		this.imageSourceView = null;
		
		return body;
	}
}
