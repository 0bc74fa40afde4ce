/*
 * Holds an accept button and a cancel button that report to the owning BitmapTransformer: accept
 * calls notifyChanged and cancel calls notifyChanging. The view acts as theme and listener for
 * both buttons. On each layout it resizes its background drawable and stacks the buttons
 * vertically when it is narrower than tall, or places them at opposite ends otherwise. Each
 * orientation also picks the paint the background uses from the host.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import app.core.AppActivity;
import digital.homelife.powerdoodle.R;
import app.core.BaseLayout;
import app.ui.widget.RectDrawable;
import app.ui.crop.controls.BitmapButton;
import app.ui.crop.controls.ButtonListener;
import app.ui.crop.controls.ButtonTheme;

/** Crop controls view (accept and cancel buttons). */
class CropControlsView extends BaseLayout implements ButtonTheme, ButtonListener
{
	/** Outer margin of the buttons (in dp). */
	private static final int BUTTON_SIZE_DP = 8;

	/** Gap between the buttons in the vertical layout (in dp). */
	private static final int BUTTON_MARGIN_DP = 24;

	/** ID for accept button. */
	private static final int ACCEPT_ID = 1;

	/** ID for cancel button. */
	private static final int CANCEL_ID = 2;

	/**
	 * margin comes from BUTTON_SIZE_DP (8 dp), buttons are a fixed 48 dp square, and spacing is
	 * the 24 dp gap used only by the vertical layout.
	 */
	private final int margin;
	private final int buttonSize;
	private final int spacing;
	private final BitmapButton acceptButton;
	private final BitmapButton cancelButton;
	private final RectDrawable background;
	private final BitmapTransformer host;

	CropControlsView(Context context,
		AppActivity app, BitmapTransformer host)
	{
		super(context, app);
		this.host = host;
		setBackgroundColor(Color.DKGRAY);
		// Starts with the host's border paint; each layout replaces the paint according to
		// orientation.
		background = new RectDrawable(host.getBorderPaint());
		setBackgroundDrawable(background);

		final float density = getDensity();

		margin = Math.round(BUTTON_SIZE_DP * density);
		buttonSize = Math.round(48 * density);
		spacing = Math.round(BUTTON_MARGIN_DP * density);
		// The IDs let onButtonPress tell the two buttons apart; this view is passed as the theme
		// and is also set as the listener.
		acceptButton = new BitmapButton(context, app, ACCEPT_ID,
			R.drawable.ic_action_accept,
			R.string.btn_img_edit_import, this);
		cancelButton = new BitmapButton(context, app, CANCEL_ID,
			R.drawable.ic_action_cancel,
			R.string.btn_img_edit_cancel, this);
		acceptButton.setButtonListener(this);
		cancelButton.setButtonListener(this);
		addView(acceptButton);
		addView(cancelButton);
	}

	/**
	 * Cancel sits at the left and accept at the right, both flush with the top; at width 400 and
	 * density 1 they span x 8 to 56 and 344 to 392. height is not used.
	 */
	private void layoutHorizontal(int width, int height)
	{
		background.setPaint(host.getBorderPaint());

		final int margin = this.margin;
		final int size = buttonSize;
		final int buttonLeft1 = margin;
		final int buttonTop1 = 0;
		final int buttonRight1 = margin + size;
		final int buttonBottom1 = size;

		cancelButton.layout(buttonLeft1, buttonTop1, buttonRight1, buttonBottom1);

		final int buttonLeft2 = width - margin - size;
		final int buttonTop2 = 0;
		final int buttonRight2 = width - margin;
		final int buttonBottom2 = size;

		acceptButton.layout(buttonLeft2, buttonTop2, buttonRight2, buttonBottom2);
	}

	/**
	 * Accept sits above cancel, both flush left; at density 1 they span y 8 to 56 and 80 to 128.
	 * The background paint depends on the app configuration.
	 */
	private void layoutVertical(int width, int height)
	{
		AppActivity app = host.getConfig();
		Paint p;

		if(app.getAppConfig().useBitmapBackground())
			p = host.getBitmapPaint();
		else
			p = host.getScrimPaint();
		background.setPaint(p);

		final int margin = this.margin;
		final int size = buttonSize;
		final int spacing = this.spacing;
		final int buttonLeft1 = 0;
		final int buttonTop1 = margin;
		final int buttonRight1 = size;
		final int buttonBottom1 = margin + size;

		acceptButton.layout(buttonLeft1, buttonTop1, buttonRight1, buttonBottom1);

		final int buttonLeft2 = 0;
		final int buttonTop2 = margin + size + spacing;
		final int buttonRight2 = size;
		final int buttonBottom2 = margin + size + spacing + size;

		cancelButton.layout(buttonLeft2, buttonTop2, buttonRight2, buttonBottom2);
	}

	@Override
	protected String getLogTag()
	{
		return "AB";
	}

	/*
	Button listener
	*/

	@Override
	public void onButtonPress(int id)
	{
		// IDs other than the two buttons' are ignored.
		switch(id)
		{
			case ACCEPT_ID:
			{
				host.notifyChanged();
				break;
			}
			case CANCEL_ID:
			{
				host.notifyChanging();
				break;
			}
		}
	}

	/*
	Button theme
	*/

	@Override
	public int getNormalIcon()
	{
		return 0xFFFF9931;
	}

	@Override
	public int getNormalBackground()
	{
		return Color.TRANSPARENT;
	}

	@Override
	public int getNormalContent()
	{
		return Color.WHITE;
	}

	@Override
	public int getPressedBackground()
	{
		return Color.BLACK;
	}

	@Override
	public int getPressedIcon()
	{
		return Color.YELLOW;
	}

	@Override
	public int getPressedContent()
	{
		return Color.YELLOW;
	}

	/*
	Other
	*/

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int width = r - l;
		final int height = b - t;

		// The drawable is resized on every layout so that it always covers the view's current
		// bounds.
		background.setSize(width, height);

		// A square view counts as horizontal.
		if(width < height)
			layoutVertical(width, height);
		else
			layoutHorizontal(width, height);
	}
}
