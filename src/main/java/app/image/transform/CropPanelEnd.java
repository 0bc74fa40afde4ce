package app.image.transform;

import android.content.Context;

import app.core.AppActivity;
import app.core.BaseLayout;

/** Crop side panel opposite the controls: holds the aspect-ratio picker. */
class CropPanelEnd extends BaseLayout implements AspectRatioPicker.RatioListener
{
	private final BitmapTransformer host;
	private final AspectRatioPicker ratioPicker;

	CropPanelEnd(Context context, AppActivity app, BitmapTransformer host)
	{
		super(context, app);
		this.host = host;
		// The picker reports to this panel, which passes each ratio on to the host.
		ratioPicker = new AspectRatioPicker(context, app, this, host);
		ratioPicker.setRatioListener(this);
		addView(ratioPicker);
	}

	void hideRatioPicker()
	{
		hide(ratioPicker);
	}

	@Override
	public void onRatioSelected(AspectRatio ratio)
	{
		host.setScaleType(ratio);
	}

	@Override
	protected String getLogTag()
	{
		return "CP";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The picker is measured with the panel's own specs first, so its size is known before
		// layout.
		measureChild(ratioPicker, widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Pinned to the top-left corner at its measured size.
		ratioPicker.layout(0, 0, ratioPicker.getMeasuredWidth(), ratioPicker.getMeasuredHeight());
	}
}
