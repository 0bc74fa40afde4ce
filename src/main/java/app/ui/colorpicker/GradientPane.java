/*
 * Places the gradient grid, wrapped in a ScrollView, and a GradientPickerView side by side or
 * stacked, and links both to a GradientHost that holds the selected gradient. onLayout picks the
 * wide or narrow arrangement, and onMeasure reports a fixed dp size. A swatch tap reaches
 * setSelectedGradient, which writes a model to the host and refreshes both children. The grid
 * reads the selection back through getSelectedStopSet to decide which swatch to outline.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.widget.ScrollView;

import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;
import app.ui.toolbar.EditCodec;

import app.scene.ColorStop;
import app.scene.GradientModel;
import app.scene.GradientStopSet;
import app.scene.GradientTransform;

import app.util.ResourceUtils;

import java.util.List;

public class GradientPane extends BasePane {

	/**
	 * Callbacks through which the pane reads and writes the selected gradient: storeGradient when
	 * no model is selected yet, setGradient to replace one.
	 */
	public static interface GradientHost {

		GradientModel getSelected();

		void storeGradient(GradientModel changes);

		float getRotation();

		void setGradient(GradientModel grad);

		@Deprecated
		boolean hasSelection();

		GradientStopSet getStopSet();

		boolean isSelectionActive();

	}

	static final int GRID_HEIGHT_COMPACT = 249;

	static final int GRID_HEIGHT_STANDARD = 380;

	static final int GRID_WIDTH_COMPACT = 290;

	static final int GRID_WIDTH_STANDARD = 340;

	static final int PANE_BACKGROUND = 0xFF606060;

	static final int PANE_SPACING = 4;

	static final int ZERO_OFFSET = 0;

	private final DoodleEditor editor;

	private final GradientHost host;

	private final GradientPickerView detailView;

	private final GradientGridView gridView;

	private final int paddingLeft, paddingTop;

	private final ScrollView scrollView;

	public GradientPane(Context context, DoodleEditor editor, BasePaneChooser parent, GradientHost host) {
		super(context, editor, parent, 3);
		setBackgroundColor(PANE_BACKGROUND);
		this.editor = editor;
		this.host = host;
		float v = getDensity();
		// ZERO_OFFSET makes the top padding 0 px at any density, while the left padding is 4 dp.
		paddingTop = Math.round(ZERO_OFFSET * v);
		paddingLeft = Math.round(PANE_SPACING * v);
		gridView = new GradientGridView(context, editor, this);
		scrollView = new ScrollView(context);
		scrollView.addView(gridView);
		addView(scrollView);
		detailView = new GradientPickerView(context, editor, this);
		addView(detailView);
	}

	GradientModel createModelFrom(GradientStopSet baseStyle) {
		return createModel(baseStyle.getEntries());
	}

	GradientModel createModel(List<ColorStop> base) {
		GradientModel gradMod = new GradientModel();
		// New models start with type 0, the end at (1, 1) (the swatch's diagonal from (0, 0)) and
		// a fresh id; the stops are copied so later edits do not touch the source set.
		gradMod.mode = 0;
		gradMod.tilt = 1.0f;
		gradMod.offsetZ = 1.0f;
		gradMod.payload = ResourceUtils.randomUuidBytes();
		gradMod.setPoints(EditCodec.copyStops(base));
		return gradMod;
	}

	@Override
	public void layoutWide(int w, int h) {
		int gw = gridView.getMeasuredWidth();
		// The grid column sits on the left at its measured width, and the detail view takes the
		// space to its right.
		scrollView.layout(paddingLeft, paddingTop, paddingLeft + gw, h - paddingTop);
		detailView.layout(gw, paddingTop, w - gw + gw, h - paddingTop);
	}

	void commitGradient(GradientModel modFrom) {
		host.setGradient(modFrom);
	}

	@Override
	public void recycle() {
		detailView.recycle();
	}

	@Override
	public void layoutNarrow(int w, int h) {
		int gw = gridView.gridWidth, gh = gridView.gridHeight;
		// The detail view goes on top at its narrow height, and the grid goes below it at the
		// grid's fixed size.
		int valTop = paddingTop + detailView.narrowHeight + paddingTop / 2;
		detailView.layout(0, paddingTop, w, paddingTop + detailView.narrowHeight);
		scrollView.layout(paddingLeft, valTop, paddingLeft + gw, valTop + gh);
	}

	@Override
	public void refresh() {
		// The children refresh first, so they pick up the new selection before the pane redraws.
		gridView.refresh();
		detailView.refresh();
		invalidate();
		invalidateTree();
		super.refresh();
	}

	float getClientRotation() {
		return host.getRotation();
	}

	@Override
	protected String getLogTag() {
		return "GPP";
	}

	@Override
	protected String getPropNameForTitle() {
		return getResources().getString(R.string.prop_name_gradient);
	}

	GradientModel getSelectedGradient() {
		return host.isSelectionActive() ? host.getSelected() : null;
	}

	/**
	 * Returns a new set wrapping copies of the selected model's stops, or null when the host
	 * reports no active selection; with null, the grid outlines no swatch as selected.
	 */
	GradientStopSet getSelectedStopSet() {
		return host.isSelectionActive() ? getSelectedStopSetImpl() : null;
	}

	private GradientStopSet getSelectedStopSetImpl() {
		GradientModel m = host.getSelected();
		return m != null ? new GradientStopSet(EditCodec.copyStops(m.getPoints())) : null;
	}

	@Deprecated
	boolean isAvailable() {
		return host.hasSelection();
	}

	@Override
	protected void onLayout(boolean arg0, int x0, int y0, int x1, int y1) {
		int w = x1 - x0, h = y1 - y0;
		if (isWideLayout())
			layoutWide(w, h);
		else
			layoutNarrow(w, h);
	}

	@Override
	protected void onMeasure(int w, int h) {
		boolean wide = isWideLayout();
		measureChild(scrollView, w, h);
		float v = getDensity();
		int gw, gh;
		if (wide) {
			gw = Math.round(GRID_HEIGHT_STANDARD * v);
			gh = Math.round(GRID_HEIGHT_COMPACT * v);
		} else {
			gw = Math.round(GRID_WIDTH_COMPACT * v);
			gh = Math.round(GRID_WIDTH_STANDARD * v);
		}
		setMeasuredDimension(gw, gh);
	}

	@Override
	protected void setPaneSelected(boolean selected) {
		// Refreshing before the base call means the pane shows current data as soon as it is
		// selected.
		if (selected)
			refresh();
		super.setPaneSelected(selected);
	}

	/**
	 * Without a selected model, a new one is built from the set and stored. Otherwise the current
	 * model's paint properties are copied, its stops replaced with copies of the set's stops, and
	 * any source transform's scale reset to 1 × 1 before the model is set on the host. Either way
	 * the pane refreshes afterwards.
	 */
	void setSelectedGradient(GradientStopSet grd) {
		GradientModel m = host.getSelected();
		if (m == null) {
			GradientModel changes = createModelFrom(grd);
			host.storeGradient(changes);
		} else {
			GradientModel changes = EditCodec.copyPaintProps(m, false);
			changes.setPoints(EditCodec.copyStops(grd.getEntries()));
			GradientTransform t = changes.source;
			if (t != null)
				EditCodec.setScale(t, 1.0f, 1.0f);
			host.setGradient(changes);
		}
		refresh();
	}

}
