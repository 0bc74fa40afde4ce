/*
 * Builds a fixed-width font panel for the doodle editor: a one-line text field, bold and italic
 * toggles, two tabs, and three panes stacked in one spot (system font list, user font list, and a
 * placeholder for when there are no user fonts), of which only one is visible at a time. Text
 * edits and style toggles write into the shared ChangeNotifier model with this view as the source.
 * The view also listens to that model, so changes made elsewhere reload the field and reselect a
 * tab through refresh(). Clicking an unselected tab swaps the visible pane and reselects that
 * pane's current entry. The listener added in the constructor stays registered until recycle() is
 * called.
 */
package b.a.a.d.f.picker;

import app.AppServices;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.BaseFilterView;
import app.path.smoothing.BitmapTinter;
import app.core.BaseLayout;

public class FontEditorView extends  BaseFilterView
implements BaseDialog.EnableListener, ChangeNotifier.EditorListener {

	/**
	 * Shared editor model that holds the text, style flags and font name this view reads and
	 * writes; it also calls this view back through onChange.
	 */
	private final ChangeNotifier model;
	/**
	 * Starts as fontTab and changes only through setSelectedTab, which keeps exactly one tab
	 * marked selected.
	 */
	private TabBase selectedTab;

	private final TextView textField;
	private final StyleToggle boldButton;
	private final StyleToggle italicButton;
	private final IconTab    fontTab;
	private final SaveTab    saveTab;
	private final IndexList systemFontPane;
	private final IndexList userFontPane;
	private final EmptyFontPane emptyPane;
	/**
	 * afterTextChanged forwards text to the model only while this is false; it starts true, so
	 * edits reach the model only after the first refresh() has cleared it.
	 */
	private volatile boolean suppressTextEvents = true;

	/**
	 * Rounded-top outline that both tabs fill as their background.
	 */
	private final Path tabFramePath;
	private final Path rightTabPath;
	/**
	 * Stroked, centered, on the font tab.
	 */
	private final Path iconPath;

	private final Bitmap saveIcon;
	private final Bitmap saveIconSelected;

	private final Paint boldPaint;
	private final Paint boldSelectedPaint;
	private final Paint italicPaint;
	private final Paint italicSelectedPaint;
	private final Paint emptyPanelPaint;
	private final Paint emptyTextPaint;
	private final Paint styleBgPaint;
	private final Paint styleBgSelectedPaint;
	private final Paint tabPaint;
	private final Paint tabSelectedPaint;
	private final Paint tabStrokePaint;
	private final Paint tabStrokeSelectedPaint;

	/**
	 * Pixel sizes derived once from the dp constants below; layout, measuring and drawing all read
	 * these fields.
	 */
	private final int panelWidth;
	private final int panelHeight;
	private final int topMargin;
	private final int bottomMargin;
	private final int sideMargin;
	private final int iconPadding;
	private final int rowGap;
	private final int fieldHeight;
	private final int fieldWidth;
	private final int buttonSize;
	private final int iconSize;
	private final int cellGap;
	private final int smallGap;
	private final int tabWidth;
	private final int tabHeight;
	private final int pathWidth;
	private final int pathHeight;
	private final int separatorWidth;
	private final int bitmapSize;
	private final int fontNameSize;

	public FontEditorView(Context context, DoodleEditor editor) {
		super(context,editor.getActivity());

		setBackgroundColor(COLOR_DARK);

		model = editor.getTaskListener();

		// Compute sizes in pixels so layout and paint stay consistent across
		// densities.
		float density = this.getDensity();

		// Each dp value is scaled by density and rounded to whole pixels, e.g. at density 2.0 the
		// 280 x 380 panel becomes 560 x 760 pixels.
		panelWidth = Math.round(dimenTabPanelWidth * density);
		panelHeight = Math.round(dimenTabPanelHeight * density);
		topMargin = Math.round(dimenTabPanelTopMargin * density);
		bottomMargin = Math.round(dimenTabPanelBottomMargin * density);
		sideMargin = Math.round(dimenTabPanelTopMargin * density);
		iconPadding = Math.round(dimenActionBarIconPadding * density);
		rowGap = Math.round(dimenTabPanelRowGap * density);

		fieldHeight = Math.round(dimenTabPanelEditTextHeight * density);
		fieldWidth = Math.round(dimenTabPanelEditTextWidth * density);
		buttonSize = Math.round(dimenTabPanelButtonHoleSize * density);
		iconSize = Math.round(dimenTabPanelIconSize * density);
		cellGap = Math.round(dimenTabPanelHorizontalMargin * density);
		// Fixed 2 dp, used as the stroke width of the tab icon.
		smallGap = Math.round(2 * density);
		tabWidth = Math.round(dimenTabPanelTabWidth * density);
		tabHeight = Math.round(dimenTabPanelTabHeight * density);
		pathWidth = Math.round(dimenTabPanelTabHeight * density);
		pathHeight = Math.round(dimenTabPanelTabWidth * density);
		// One dp gap between the two tabs.
		separatorWidth = Math.round(density);


		// Side of the square that the font tab icon is centered in.
		bitmapSize = Math.round(dimenFontIconSize * density);
		fontNameSize = Math.round(dimenFontNameSize * density);

		// Fill paints pass no typeface, so createTextPaint sets only anti-aliasing, fill style and
		// color on them.
		styleBgPaint = createFillPaint(-7303024);
		styleBgSelectedPaint = createFillPaint(COLOR_LIGHT);
		int iconSize = Math.round(dimenTabPanelIconSize * density);
		// Toggle letters use serif with synthetic bold or skew, medium when off and dark when on.
		boldPaint = createTextPaint(COLOR_MEDIUM  , Typeface.SERIF, Typeface.BOLD  , iconSize);
		boldSelectedPaint = createTextPaint(COLOR_DARK , Typeface.SERIF, Typeface.BOLD  , iconSize);
		italicPaint = createTextPaint(COLOR_MEDIUM  , Typeface.SERIF, Typeface.ITALIC, iconSize);
		italicSelectedPaint = createTextPaint(COLOR_DARK , Typeface.SERIF, Typeface.ITALIC, iconSize);
		tabPaint = createFillPaint(-7303024);
		tabSelectedPaint = createFillPaint(COLOR_LIGHT);

		tabStrokePaint = createStrokePaint(COLOR_MEDIUM, smallGap);
		tabStrokeSelectedPaint = createStrokePaint(COLOR_DARK, smallGap);
		emptyPanelPaint = createFillPaint(COLOR_LIGHT);
		emptyTextPaint = createTextPaint(COLOR_DARK, Typeface.SANS_SERIF, Typeface.NORMAL, fontNameSize);

		Resources resources = context.getResources();
		// Two tinted copies of the same drawable let SaveTab switch icon color with selection
		// without tinting while drawing.
		saveIcon = BitmapTinter.colorizeDrawable(resources.getDrawable(R.drawable.ic_action_save), COLOR_MEDIUM);
		saveIconSelected = BitmapTinter.colorizeDrawable(resources.getDrawable(R.drawable.ic_action_save),  COLOR_DARK);

		tabFramePath = createLeftTabPath(tabWidth,tabHeight);
		rightTabPath = createRightTabPath(pathWidth, pathHeight);
		iconPath = createIconPath();

		textField = (EditText) editor.getActivity(). getLayoutInflater().inflate(R.layout.simple_text_field, null);
		textField.setText("");
		textField.setTextSize(scaleValue(dimenTabPanelTextSize));
		textField.setLines(1);
		textField.setTextColor(-16777216);
		textField.setBackgroundColor(-2039584);
		textField.setHint("Enter text");
		textField.setHintTextColor(-8355712);
		// The three panes get the same rectangle in layoutChildren, so visibility alone decides
		// which one is seen.
		addView(textField);

		boldButton    = new StyleToggle(context, STYLE_BOLD);
		addView(boldButton);
		italicButton  = new StyleToggle(context, STYLE_ITALIC);
		addView(italicButton);
		fontTab       = new IconTab(context, PANE_SYSTEM_FONTS);
		addView(fontTab);
		saveTab       = new SaveTab(context, PANE_USER_FONTS);
		addView(saveTab);
		this.systemFontPane = new IndexList(context,editor,PANE_SYSTEM_FONTS);
		addView(systemFontPane);
		this.userFontPane = new IndexList(context,editor,PANE_USER_FONTS);
		addView(userFontPane);
		// Only the system pane starts visible, matching fontTab being selected below.
		BaseLayout.hide(userFontPane);
		emptyPane = new EmptyFontPane(context);
		addView(emptyPane);
		BaseLayout.hide(emptyPane);

		this.fontTab.setSelected(true);
		this.selectedTab = this.fontTab;

		// Forwards each finished edit to the model with this view as the source, so onChange skips
		// a refresh for it.
		textField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (!suppressTextEvents) {
					model.setText(textField.getText().toString(), FontEditorView.this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// No explicit action needed
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// No explicit action needed
			}
		});
		// This registration is undone in recycle().
		this.model.addListener(this);
	}
	private static final int dimenTabPanelWidth = 280;
	private static final int dimenTabPanelHeight = 380;
	private static final int dimenTabPanelTopMargin = 6;
	private static final int dimenTabPanelBottomMargin = 6;
	private static final int dimenTabPanelHorizontalMargin = 4;
	private static final int dimenTabPanelRowGap = 7;
	private static final int dimenTabPanelTextSize = 18;
	private static final int dimenTabPanelEditTextHeight = 40;
	private static final int dimenTabPanelEditTextWidth = 268;
	private static final int dimenTabPanelButtonHoleSize = 36;
	private static final int dimenTabPanelTabWidth = 44;
	private static final int dimenTabPanelTabHeight = 42;
	private static final int dimenTabPanelTabRadius = 6;
	private static final int dimenTabPanelIconSize = 24;
	private static final int dimenStyleLetterSize = 24;
	private static final int dimenTabSeparatorWidth = 1;
	private static final int dimenStrokeWidth = 2;

	private static final int dimenActionBarIconPadding = 8;

	private static final int dimenFontIconSize = 32;
	private static final int dimenFontNameSize = 20;
	private static final int dimenTabPanelTabSlope = 42;
	private static final int dimenTabPanelTabSlopeWidth = 44;

	/** Style flags toggled by the bold and italic buttons. */
	private static final int STYLE_BOLD = 1;
	/**
	 * Distinct bits, so both styles can be on at once: flags 3 means bold and italic.
	 */
	private static final int STYLE_ITALIC = 2;

	/** Ids of the tabs and of the font panes they show. */
	private static final int PANE_SYSTEM_FONTS = 1;
	/**
	 * Tab ids double as pane ids: setSelectedFontPane and applyStyle switch on a tab's styleId.
	 */
	private static final int PANE_USER_FONTS = 2;

	/** Font tab values reported by the settings. */
	private static final int SYSTEM_FONT_TAB = 0;
	private static final int USER_FONT_TAB = 1;
	/**
	 * refresh() maps SYSTEM_FONT_TAB and USER_FONT_TAB to fontTab and only SAVE_TAB to saveTab.
	 */
	private static final int SAVE_TAB = 2;

	private static final int COLOR_MEDIUM = -5197648;
	private static final int COLOR_DARK = -9868951;
	private static final int COLOR_LIGHT = -4144960;

	/**
	 * Square button that shows B or I; it reads its on/off state from the model flags on each
	 * draw, so it only needs invalidating when the flags change.
	 */
	private class StyleToggle extends View {
		final int styleId;

		private final RectF bounds = new RectF();

		StyleToggle(Context context, int state) {
			super(context);
			this.styleId = state;
			setOnClickListener(new OnClickListener() {
				  @Override
				public void onClick(View view) {
					// state is the same value as styleId.
					FontEditorView.this.toggleStyle(state);
				}
			 });
		}

		@Override
		protected void onDraw(Canvas canvas) {
			boolean enabled = FontEditorView.this.hasStyle(styleId);
			String txt = styleId == STYLE_BOLD ? "B" : "I";
			Paint shapePaint, textPaint;
			if (enabled) {

					shapePaint = styleBgSelectedPaint;
				if (styleId == STYLE_BOLD) {
					textPaint = boldSelectedPaint;
				}
				else {
					textPaint = italicSelectedPaint;
				}

			}
			else {
				shapePaint = styleBgPaint;
				if (styleId == STYLE_BOLD) {
					textPaint = boldPaint;
				}
				else {
					textPaint = italicPaint;
				}

			}
			final int side = buttonSize;
			RectF bounds = this.bounds;
			// Draws in a buttonSize square at the top-left, which layoutChildren sizes the view to
			// exactly.
			bounds.set(0, 0, side, buttonSize);
			float radius = side / 4;
			canvas.drawRoundRect(bounds, radius, radius, shapePaint);
			Paint.FontMetrics m = textPaint.getFontMetrics();
			int fontHeight = Math.round(m.descent - m.ascent);
			int descent = Math.round(m.descent);
			// Centers the glyph box vertically; addition binds tighter than the shift, so the sum
			// is halved. E.g. side 72, font height 56 and descent 14 give (128 >> 1) - 14 = 50.
			int yPos = (side + fontHeight >> 1) - descent;
			// With center alignment, x is the horizontal middle of the button.
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(txt, side >>> 1, yPos, textPaint);
		}

	}

	/**
	 * Selectable tab: a click on an unselected tab selects it, shows its pane and reselects that
	 * pane's entry; clicks on the selected tab do nothing.
	 */
	private abstract class TabBase extends View {
		final int styleId;

		TabBase(Context context) {
			super(context);
			// Only the constructor taking a pane id can be used; this one always throws.
			throw new UnsupportedOperationException();
		}

		TabBase(Context context, int state) {
			super(context);
			this.styleId = state;
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isSelected()) {
						FontEditorView.this.setSelectedTab(TabBase.this);
						// Runs after setSelectedTab, so the pane is already shown when its entry
						// is reselected.
						FontEditorView.this.applyStyle(state);
					}
				}
			});
		}

	}
	/**
	 * Tab that draws the save icon; its id selects the user font pane.
	 */
	private class SaveTab extends TabBase {

		SaveTab(Context context, int state) {
			super(context, state);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			boolean selected = isSelected();
				Paint pen = selected ? tabSelectedPaint : tabPaint;
				canvas.drawPath(tabFramePath, pen);
			Bitmap bitmap = selected ? saveIconSelected : saveIcon;
			final int w = getWidth();
			final int h = getHeight();
			// Centers the bitmap; subtraction binds tighter than the shift, e.g. width 88 and a 48
			// pixel icon give dx = 40 >> 1 = 20.
			final int dx = w - bitmap.getWidth() >> 1;
			final int dy = h - bitmap.getHeight() >> 1;
			canvas.drawBitmap(bitmap, dx, dy, null);
		}
	}
	/**
	 * Tab that strokes iconPath; its id selects the system font pane.
	 */
	private class IconTab extends TabBase {

		IconTab(Context context, int state) {
			super(context, state);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			boolean selected = isSelected();
				Paint pen = selected ? tabSelectedPaint : tabPaint;
				canvas.drawPath(tabFramePath, pen);
			pen = selected ? tabStrokeSelectedPaint: tabStrokePaint;
			final int w = getWidth();
			final int h = getHeight();
			final int iconSize = bitmapSize;
			// Centers the bitmapSize square that iconPath is drawn in.
			final int dx = w - iconSize >> 1;
			final int dy = h - iconSize >> 1;
			// save/restore keeps the translation from leaking into later drawing on this canvas.
			canvas.save();
			canvas.translate(dx, dy);
			canvas.drawPath(iconPath, pen);
			canvas.restore();
		}
	}
	/**
	 * Shown instead of the user font list when the font manager reports no user fonts.
	 */
	private class EmptyFontPane extends  View {

		public EmptyFontPane(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int w = getWidth();
			final int h = getHeight();
			canvas.drawRect(0,0,w,h,emptyPanelPaint);
			Paint p1 = emptyTextPaint;

			Paint.FontMetrics m = p1.getFontMetrics();
			int fh = Math.round(m.descent - m.ascent);
			// First baseline at (h + fh) / 4, e.g. h 600 and fh 40 give 160; the second line sits
			// two font heights lower, at 240.
			int y = h + fh >> 2;
			p1.setTextAlign(Paint.Align.CENTER);
			int x = w >>> 1;
			canvas.drawText("No user fonts installed.", x, y, p1);
			y += fh * 2;
			canvas.drawText("See Help for directions.", x, y, p1);
		}
	}
	/**
	 * Round caps and joins soften the ends and corners of the stroked tab icon.
	 */
	private Paint createStrokePaint(int color, int strokeWidth) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		return paint;
	}

	/**
	 * With a null face, only color, fill style and anti-aliasing are set, which is how
	 * createFillPaint uses it. Otherwise bold is simulated with fake bold text and italic with a
	 * -0.25 skew, because the typeface itself is not restyled.
	 */
	private Paint createTextPaint(int color, Typeface face, int style,
	        int textSize) {
		boolean isFakeBold = false;
		boolean attemptItalication = false;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		if (face != null) {
			paint.setTypeface(face);
			paint.setTextSize(textSize);
			if ((style & Typeface.BOLD) != 0) {
				isFakeBold = true;
			}
			if ((style & Typeface.ITALIC) != 0) {
				attemptItalication = true;
			}

			if (isFakeBold) {
				paint.setFakeBoldText(true);
			}
			if (attemptItalication) {
				paint.setTextSkewX(-0.25f);
			}
		}
		return paint;
	}
	/**
	 * Rows go top to bottom: the text field, then the toggles on the left with the tabs on the
	 * right, then the three panes in one shared rectangle. The compound assignments inside the
	 * argument lists advance xPos and yPos as the arguments are evaluated left to right.
	 */
	private void layoutChildren(int newWidth, int newHeight) {
		int totalHeight = newHeight;
		int yPos = topMargin;
		int xPos = sideMargin;
		textField.layout(xPos, yPos, xPos += fieldWidth, yPos += fieldHeight);
		yPos += rowGap;
		int ybot = yPos + buttonSize;
		// E.g. sideMargin 12 and buttonSize 72 put bold at 12..84, and italic starts cellGap
		// later.
		boldButton.layout(xPos = sideMargin, yPos, xPos += buttonSize, ybot);
		italicButton.layout(xPos += cellGap, yPos, xPos += buttonSize, ybot);
		xPos = newWidth - sideMargin;
		// Tabs are placed right to left: saveTab ends at the right margin, and fontTab ends one
		// separator width before saveTab.
		saveTab.layout(xPos -= tabWidth, yPos,  tabWidth + xPos, tabHeight + yPos);
		fontTab.layout(xPos -= (tabWidth + separatorWidth), yPos,  tabWidth + xPos, tabHeight + yPos);
		xPos = sideMargin;
		xPos = newWidth - xPos;
		int bottom = totalHeight - bottomMargin;
		// Panes start directly under the tabs and end bottomMargin above the view's bottom.
		yPos += tabHeight;
		systemFontPane.layout(sideMargin,yPos,xPos,bottom);
		userFontPane.layout(sideMargin,yPos,xPos,bottom);
		emptyPane.layout(sideMargin,yPos,xPos,bottom);

	}

	/**
	 * True when any bit of styleId is set in the model flags.
	 */
	private boolean hasStyle(int styleId) {
		return 0 != (styleId & model.getFlags());

	}

	/** Reselects the current entry of the font pane that belongs to the given tab. */
	private void applyStyle(int styleId) {
			// Does nothing for unknown ids or when the pane has no selected entry, i.e. the index
			// is below zero.
			final IndexList pane;
			int index;
			switch (styleId) {
			case PANE_USER_FONTS:
				// The user pane is only reselected when user fonts are installed. Otherwise
				// the empty pane is shown and there is nothing to apply.
				if (!AppServices.getFontManager().hasUserFonts()) {
					return;
				}
				pane = userFontPane;
				index = pane.getSelectedIndex();
				if (index < 0) {
					return;
				}
				break;

			case PANE_SYSTEM_FONTS:
				pane = systemFontPane;
				index = pane.getSelectedIndex();
				if (index < 0) {
					return;
				}
				break;

			default:
				return;
			}
			pane.select(index, true);
	}
	/**
	 * Flips only the given bit, e.g. flags 3 with styleId 1 gives 2, and flags 0 gives 1; passing
	 * this as the source stops onChange from refreshing.
	 */
	private void  toggleStyle(int styleId) {
		int flags = this.model.getFlags();
		if (0 == (flags & styleId)) {
			flags |= styleId;
		}
		else {
			flags &= ~styleId;
		}
		this.model.setFlags(flags, this);
	}

	/**
	 * Open outline: from the bottom-right corner along the bottom, through a rounded bottom-left
	 * corner, up the left side, through a rounded top-left corner, then along the top to the right
	 * edge.
	 */
	private Path createRightTabPath(int width,int height) {
		final int w = width;
		final int h = height;
		Path path = new Path();
		float x = w;
		float y = h;
		RectF r = new RectF();
		path.moveTo(x,y);
		x = w / 4;
		path.lineTo(x, y);
		r.set(0, h * 3 / 4, x, y);
		path.arcTo(r, 90, 90);
		x = 0;
		y = h / 4;
		path.lineTo(x, y);
		r.set(x, 0, w / 4, y);
		path.arcTo(r, 180, 90);
		x = w;
		y = 0;
		path.lineTo(x, y);
		return path;
	}
	/**
	 * Starts at the bottom-left, arcs over both top corners and ends at the bottom-right; the
	 * bottom edge is left open, and filling closes it. E.g. 88 x 84 pixels gives corner ovals 22 x
	 * 21.
	 */
	private Path createLeftTabPath(int width, int height) {
		final int w = width;
		final int h = height;
		float x, y;
		x = w / 4;
		y = h / 4;
		RectF r = new RectF(0, 0, x, y);
		Path path = new Path();
		path.moveTo(0,h);
		path.lineTo(0,h * 3 / 4);
		path.arcTo(r,180,90);
		x = w * 3 / 4;
		path.lineTo(x, 0);
		r.left = x;
		r.right = x = w;
		path.arcTo(r,270,90);
		path.lineTo(x,h);
		return path;
	}
	private Paint createFillPaint(int color) {
		// A null face makes createTextPaint skip all typeface and text settings.
		return createTextPaint(color, null, Typeface.NORMAL, 0);
	}

	/** Builds the outline icon drawn on the font tab. */
	private Path createIconPath() {
		// Coordinates are in dp scaled by density, relative to the top-left of the square that
		// IconTab translates to.
		Path icon = new Path();
		float density = this.getDensity();
		float centerX = 16 * density;
		float centerY = 10 * density;
		float gap = 3 * density;
		float radius = 5 * density;
		RectF oval = new RectF(gap, centerY - radius, centerX, centerY + radius);
		icon.moveTo(centerX, centerY);
		// arcTo first joins the current point to the arc start with a line, then sweeps 359
		// degrees around the oval.
		icon.arcTo(oval, 0, 359);
		float rightX = centerX + gap;
		icon.lineTo(rightX, centerY);
		float rightRadius = 6 * density;
		oval.set(rightX, centerY - rightRadius, 12 * density + centerX, rightRadius + centerY);
		icon.arcTo(oval, 180, 359);
		icon.moveTo(rightX, 2 * density + centerY);
		float baseY = 11 * density + centerY;
		icon.lineTo(centerX - gap, baseY);
		icon.lineTo(rightX, baseY);
		icon.moveTo(centerX + radius, 14 * density + centerY);
		icon.lineTo(centerX, 18 * density + centerY);
		icon.lineTo(centerX - 8 * density, 13 * density + centerY);
		float leftMarkX = centerX - radius;
		icon.moveTo(leftMarkX, centerY);
		float markBottom = .25f * density + centerY;
		icon.lineTo(leftMarkX, markBottom);
		float rightMarkX = centerX + density * 7.5f;
		icon.moveTo(rightMarkX, centerY);
		icon.lineTo(rightMarkX, markBottom);
		return icon;
	}
	/**
	 * Returns early when the target pane is already visible; otherwise hides the others and shows
	 * it. Unknown ids leave visibility as it is. The user case checks the font manager on each
	 * call.
	 */
	private void setSelectedFontPane(int state) {
		View pane;

		switch (state) {
		case PANE_SYSTEM_FONTS:
			if (BaseLayout.isVisible(systemFontPane)) {
				return;
			}
			BaseLayout.hide(userFontPane);
			BaseLayout.hide(emptyPane);
			pane = systemFontPane;
			break;

		case PANE_USER_FONTS:
			// With no user fonts installed, the user tab shows the empty pane instead of the list.
			if (AppServices.getFontManager().hasUserFonts()) {
				if (BaseLayout.isVisible(userFontPane)) {
					return;
				}
				BaseLayout.hide(emptyPane);
				BaseLayout.hide(systemFontPane);

				pane = userFontPane;
			} else {
				if (BaseLayout.isVisible(emptyPane)) {
					return;
				}
				BaseLayout.hide(systemFontPane);
				BaseLayout.hide(userFontPane);
				pane = emptyPane;
			}
			break;

		default:
			return;
		}
		BaseLayout.show(pane);
	}
	/**
	 * selectedTab is never null after the constructor; choosing the current tab does nothing,
	 * otherwise both tabs are redrawn and the matching pane is shown.
	 */
	private void setSelectedTab(TabBase tab) {
		TabBase oldTab = this.selectedTab;
		if (tab != oldTab) {
			oldTab.setSelected(false);
			oldTab.invalidate();
			this.selectedTab = tab;
			tab.setSelected(true);
			tab.invalidate();
			setSelectedFontPane(tab.styleId);
		}
	}
	@Override
	public void onChange(ChangeNotifier notifier, Object source,
			 int event) {
		// The toggles are redrawn for every event because their look depends on the model flags.
		this.boldButton.invalidate();
		this.italicButton.invalidate();
		// Events 0, 8 and 9 from other sources trigger refresh(); this view's own writes never do,
		// so they do not reload the field.
		if (source != this) {
			switch (event) {
			case 0:
			case 8:
			case 9:
				refresh();
			default:
				break;
			}
		}
	}
	@Override
	public void onDragStart(BaseDialog dialog) {
		// Disabled while the enclosing dialog is dragged; onDragEnd enables it again.
		this.textField.setEnabled(false);
	}

	@Override
	public void recycle() {
		// Must be called when the view is discarded; otherwise the model keeps calling onChange on
		// it.
		this.model.removeListener(this);
	}

	@Override
	public void onDragEnd(BaseDialog dialog) {
		this.textField.setEnabled(true);
	}

	@Override
	public void refresh() {
		this.invalidate();
		// Suppressing text events keeps the setText below from writing back into the model;
		// finally clears the flag even if setText throws.
		this.suppressTextEvents = true;
		try {
			this.textField.setText(model.getText());
		}
		finally {
			this.suppressTextEvents = false;
		}
		this.textField.invalidate();

		this.boldButton.invalidate();
		this.italicButton.invalidate();
		final TabBase tab;
		// The tab follows the source of the model's font; an unknown source leaves the current tab
		// and pane as they are.
		switch(AppServices.getFontManager().getFontSource(model.getFontName())) {
		case SYSTEM_FONT_TAB:
		case USER_FONT_TAB:
			tab = this.fontTab;
			break;
		case SAVE_TAB:
			tab = this.saveTab;
			break;
		default:
			return;
		}
		setSelectedTab(tab);
	}

	@Override
	public int getDialogFrameBackgroundColor() {
		return 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children are placed in this view's own coordinates, so only the size matters.
		int newWidth = right - left;
		int newHeight = bottom - top;
		layoutChildren(newWidth, newHeight);
	}
	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Width is always panelWidth; height is the offered size capped at panelHeight, e.g. an
		// offer of 900 at density 2 gives 760.
		measuredHeight = Math.min(measuredHeight, panelHeight);
		setMeasuredDimension(panelWidth, measuredHeight);
		// Size OR mode gives the same spec as MeasureSpec.makeMeasureSpec for these sizes;
		// measureChild treats it as the parent spec.
		measureChild(this.textField, fieldWidth | MeasureSpec.EXACTLY, MeasureSpec.EXACTLY | fieldHeight);
		// Pane height budget matches the rows above the panes in layoutChildren, e.g. at density
		// 2: 760 - 12 - 12 - 80 - 84 - 14 = 558.
		int h = measuredHeight - bottomMargin;
		h -= topMargin;
		h -= fieldHeight;
		h -= tabHeight;
		h -= rowGap;
		h |= MeasureSpec.AT_MOST;
		// The panes span the width between the side margins, e.g. 560 - 24 = 536.
		int w = (panelWidth - sideMargin * 2) | MeasureSpec.AT_MOST;
		measureChild(this.systemFontPane, w, h);
		measureChild(this.userFontPane, w, h);
		measureChild(this.emptyPane, w, h);

	}

	@Override
	protected String getLogTag() {
		return "TP";
	}

}
