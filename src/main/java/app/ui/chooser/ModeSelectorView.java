/*
 * Builds a chooser of five panes (a colour picker, a gradient pane, an image picker, a filter
 * panel and a tile-set pane) over the shared DoodleEditor model. The first four read and write
 * slot 2 of the model, and the tile-set pane reads and writes its tile settings. Each pane gets a
 * host object from one of the build methods, and those hosts write through setSpec or
 * setTileSettings and then redraw this view. The view listens to the model and selects the pane
 * that matches the kind of the slot 2 spec on mode 0 changes and on resume. A non-null slot 2 is
 * what makes the component visible, and setComponentVisible fills or clears it.
 */
package app.ui.chooser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import app.core.ResultCallback;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.editor.effects.controls.FilterPanel;
import app.image.filter.CachedImage;
import app.ui.colorpicker.ColorPickerView2;
import app.ui.colorpicker.GradientPane;
import app.ui.tcpflags.TileSetPane;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.EditCodec;
import app.ui.viewer.ImagePickerView;

import digital.homelife.powerdoodle.R;
import app.net.message.ColorSet;
import app.scene.ColorSpec;
import app.scene.EditSession;
import app.scene.GradientModel;
import app.scene.GradientStopSet;
import app.scene.TcpSettings;

public class ModeSelectorView extends BasePaneChooser
	implements BaseDialog.ChildViewProvider, ChangeNotifier.EditorListener {

	/**
	 * Each holds the id addPane returned for the pane built beside it: shapePaneId is the colour
	 * picker, colorPaneId the gradient pane, textPaneId the image picker, fillPaneId the filter
	 * panel and strokePaneId the tile-set pane.
	 */
	private final int shapePaneId;
	private final int colorPaneId;
	private final int textPaneId;
	private final int fillPaneId;
	private final int strokePaneId;

	public ModeSelectorView(Context context, DoodleEditor model, OnPaneSelectListener listener) {
		super(context, model, listener);
		setComponentVisibilityButtonEnabled(true);
		Bitmap offNorm = createIconBitmap(2, false);
		Bitmap slcNorm = createIconBitmap(2, true);
		BasePane child2;
		child2 = new ColorPickerView2(context, model, this, refreshVisibility());
		// addPane returns the id that is later passed to setSelectedPane. All five ids are
		// assigned before the listener is registered below, so syncSelectedPane never reads an
		// unassigned id.
		shapePaneId = addPane(child2, offNorm, slcNorm);
		Bitmap offNorm2 = createIconBitmap(3, false);
		Bitmap slcNorm2 = createIconBitmap(3, true);
		child2 = new GradientPane(context, model, this, buildFillCallbacks());
		colorPaneId = addPane(child2, offNorm2, slcNorm2);
		Bitmap offNorm3 = createIconBitmap(6, false);
		Bitmap slcNorm3 = createIconBitmap(6, true);
		child2 = new ImagePickerView(context, model, this, buildImageCallbacks());
		textPaneId = addPane(child2, offNorm3, slcNorm3);
		Bitmap offNorm5 = createIconBitmap(8, false);
		Bitmap slcNorm5 = createIconBitmap(8, true);
		child2 = new FilterPanel(context, model, this, buildStrokeCallbacks());
		fillPaneId = addPane(child2, offNorm5, slcNorm5);
		Bitmap offSel = createIconBitmap(5, false);
		Bitmap slcSel = createIconBitmap(5, true);
		child2 = new TileSetPane(context, model, this, buildSlotCallbacks());
		strokePaneId = addPane(child2, offSel, slcSel);
		// The listener is removed in recycle. Registering it here means onModeChanged can fire for
		// this view as soon as it is constructed.
		this.model.addListener(this);
	}

	/**
	 * Host for the colour picker. Its enabled state comes from isComponentVisible, so while slot 2
	 * is empty getColor returns null and hasColor returns false. They also report no colour while
	 * slot 2 holds a kind other than 2.
	 */
	private ColorPickerView2.ColorSink refreshVisibility() {
		return new ColorPickerView2.ColorSink() {
			@Override
			public Integer getDefaultColor() {
				Integer c = model.getColor(2);
				return c;
			}

			@Override
			public void setColor(Integer c) {
				ColorSpec cm = null;
				if (c != null) {
					cm = new ColorSpec(c);
				}
				// Passing null clears slot 2, which turns isComponentVisible false and so disables
				// this sink afterwards. The sink object itself, not the view, is the change
				// source.
				model.setSpec(2, cm, this);
				invalidateLayout();
				requestLayout();
			}

			@Override
			public Integer getColor() {
				if (!isEnabled()) {
					return null;
				}
				Integer c = null;
				ColorSpec cs = model.getSpec(2);
				if (cs != null && cs.getKind() == 2) {
					c = cs.getInteger();
				}
				return c;
			}

			@Override
			public boolean hasColor() {
				if (!isEnabled()) {
					return false;
				}
				ColorSpec cs = model.getSpec(2);
				if (cs != null && cs.getKind() == 2) {
					return true;
				}
				return false;
			}

			@Override
			public boolean isEnabled() {
				return isComponentVisible();
			}
		};
	}

	/**
	 * Host for the filter panel. It only acts while slot 2 holds a kind 5 spec, and getSession
	 * returns that spec's session.
	 */
	private FilterPanel.EffectHost buildStrokeCallbacks() {
		return new FilterPanel.EffectHost() {
			@Override
			public void applyEdit(EditSession session,
					final Object source,
					final ResultCallback<CachedImage> callback) {
				// When the session is null or slot 2 is not kind 5, applyEdit returns without
				// calling the callback at all.
				if (session == null) {
					return;
				}
				ColorSpec cs = model.getSpec(2);
				if (cs == null || cs.getKind() != 5) {
					return;
				}
				app.getImageStore().loadAsync(2, session, new ResultCallback<CachedImage>() {
					@Override
					public void onSuccess(CachedImage result) {
						// Slot 2 is replaced only after the image has loaded, and the caller's
						// source is passed on rather than this view. On failure slot 2 keeps its
						// previous spec and only the redraw and the failure reach the caller.
						model.setSpec(2, new ColorSpec(session), source);
						invalidate();
						invalidateLayout();
						requestLayout();
						callback.onSuccess(result);
					}

					@Override
					public void onFailure(int error, String message) {
						invalidate();
						invalidateLayout();
						requestLayout();
						callback.onFailure(error, message);
					}
				});
			}

			@Override
			public EditSession getSession() {
				ColorSpec cs = model.getSpec(2);
				if (cs != null && cs.getKind() == 5) {
					return cs.getSession();
				}
				return null;
			}

			@Override
			public boolean canEdit() {
				ColorSpec cs = model.getSpec(2);
				if (cs != null && cs.getKind() == 5) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Host for the gradient pane. storeGradient and setGradient both write a new gradient spec
	 * into slot 2 with this view as source, but only storeGradient redraws.
	 */
	private GradientPane.GradientHost buildFillCallbacks() {
		return new GradientPane.GradientHost() {
			@Override
			public void storeGradient(GradientModel gd) {
				ColorSpec c = new ColorSpec(gd);
				model.setSpec(2, c, ModeSelectorView.this);
				invalidate();
				invalidateLayout();
				requestLayout();
			}

			@Override
			@Deprecated
			public boolean hasSelection() {
				return model.hasValue();
			}

			@Override
			public GradientStopSet getStopSet() {
				return model.getStops(2);
			}

			@Override
			public float getRotation() {
				return model.getRotation(2);
			}

			@Override
			public boolean isSelectionActive() {
				return isComponentVisible();
			}

			@Override
			public void setGradient(GradientModel gd) {
				ColorSpec c = new ColorSpec(gd);
				model.setSpec(2, c, ModeSelectorView.this);
			}

			@Override
			public GradientModel getSelected() {
				// A gradient is returned only while slot 2 is kind 3. An empty slot or any other
				// kind gives null.
				ColorSpec c = model.getSpec(2);
				if (c == null ||
						!(c.getKind() == 3)) {
					return null;
				}
				return c.getGradient();
			}
		};
	}

	/**
	 * Host for the image picker, gated on the same slot-2 visibility as the other hosts.
	 */
	private ImagePickerView.PickerHost buildImageCallbacks() {
		return new ImagePickerView.PickerHost() {

			@Override
			public boolean isEnabled() {
				return isComponentVisible();
			}

			@Override
			public void applySettings(EditSession session, ResultCallback<CachedImage> callback) {
				// Unlike applyEdit there is no kind check here, so a successful load can switch
				// slot 2 to a session spec from any kind, or from empty, which also makes the
				// component visible.
				app.getImageStore().loadAsync(2, session, new ResultCallback<CachedImage>() {
					@Override
					public void onSuccess(CachedImage result) {
						ColorSpec cs = new ColorSpec(session);
						model.setSpec(2, cs, ModeSelectorView.this);
						invalidate();
						invalidateLayout();
						requestLayout();
						callback.onSuccess(result);
					}

					@Override
					public void onFailure(int error, String message) {
						invalidate();
						invalidateLayout();
						requestLayout();
						callback.onFailure(error, message);
					}
				});
			}

			@Override
			public EditSession getCurrentSettings() {
				// getCurrentSettings and hasPattern only report a session while slot 2 is non-null
				// and kind 5.
				if (!isComponentVisible()) {
					return null;
				}
				EditSession s = null;
				ColorSpec c = model.getSpec(2);
				if  (c != null && c.getKind() == 5) {
					s = c.getSession();
				}
				return s;
			}

			@Override
			public void openEditorPanel() {
				app.getEditView().getEditor().showImageSource(false, 4);
			}

			@Override
			public boolean hasPattern() {
				ColorSpec c;
				if (!isComponentVisible() || (c = model.getSpec(2)) == null
						|| !(c.getKind() == 5)) {
					return false;
				}
				return true;
			}
		};
	}

	/**
	 * Host for the tile-set pane, which works on the model's tile settings rather than slot 2. It
	 * is enabled only while tile settings exist, and hiding the component clears them. The tile
	 * size is fixed at 10.
	 */
	private TileSetPane.Callbacks buildSlotCallbacks() {
		TileSetPane.Callbacks cb = new TileSetPane.Callbacks() {

			@Override
			public int getTileSize() {
				return 10;
			}

			@Override
			public TcpSettings getSelectedTile() {
				TcpSettings p = model.getTileSettings();
				return p;
			}

			@Override
			public void onTileSelected(TcpSettings tile, Object source) {
				model.setTileSettings(tile, source);
			}

			@Override
			public boolean isEnabled() {
				if (model.getTileSettings() == null) {
					return false;
				}
				return true;
			}
		};
		return cb;
	}

	/**
	 * Maps the slot 2 kind to a pane: 2 selects the colour picker, 5 the image picker and 3 the
	 * gradient pane. An empty slot or any other kind, for example 4, leaves the current selection
	 * unchanged, unlike refreshState.
	 */
	private void syncSelectedPane() {
		ColorSpec c = model.getSpec(2);
		if (c != null) {
			int t = c.getKind();
			int pn;
			switch (t) {
				case 2:
					pn = shapePaneId;
					break;
				case 5:
					pn = textPaneId;
					break;
				case 3:
					pn = colorPaneId;
					break;
				default:
					return;
			}
			setSelectedPane(pn);
		}
	}

	@Override
	public void onChange(ChangeNotifier notifier, Object source, int mode) {
		// The source is ignored, so changes made by this view's own hosts also resync the
		// selection. Changes with other modes do not.
		if (mode == 0) {
			syncSelectedPane();
		}
	}

	@Override
	public View createIcon(int n) {
		BitmapPaneIcon iv = new BitmapPaneIcon(getContext(), activity, n);
		return iv;
	}

	@Override
	public void recycle() {
		// Removing the listener undoes the registration made in the constructor.
		super.recycle();
		model.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads slot 2 on return so the selected pane matches its current kind. An empty slot
		// leaves the selection as it was.
		syncSelectedPane();
	}

	@Override
	public String getChooserTypeForTitle() {
		Context context = getContext();
		Resources r = context.getResources();
		String rv = r.getString(R.string.prop_hdr_background);
		return rv;
	}

	public void invalidateLayout() {
		requestLayout();
		invalidate();
	}

	@Override
	protected String getLogTag() {
		return "BPC";
	}

	@Override
	public boolean isComponentVisible() {
		// Visibility is derived, not stored: the component counts as visible exactly when slot 2
		// holds a spec. The colour, gradient and image hosts take their enabled state from this.
		if (model.getSpec(2) == null) {
			return false;
		}
		return true;
	}

	@Override
	public void setComponentVisible(boolean visible) {
		// Returning early when nothing changes means onPaneSelected is only called on a real
		// switch.
		if (visible == isComponentVisible()) {
			return;
		}
		ColorSet prof = getCurrentProfile();
		if (visible) {
			// Uses the profile's background spec first. If there is none, it uses the
			// profile's background colour. A colour of 0 is treated as unset and replaced by the
			// model default for slot 2.
			ColorSpec c = EditCodec.copyPaint(prof.tertiary);
			if (c == null) {
				int cs = prof.weight;
				if (cs == 0) {
					cs = model.getColor(2);
				}
				c = new ColorSpec(Integer.valueOf(cs));
			}
			// Example: with no tertiary spec and a weight of 0, slot 2 gets a colour spec built
			// from model.getColor(2). refreshState then selects the pane for the new spec's kind.
			model.setSpec(2, c, this);
			refreshState();
		} else {
			// Hiding clears both slot 2 and the tile settings, which also disables the tile-set
			// pane.
			model.setSpec(2, null, this);
			model.setTileSettings((TcpSettings) null, (Object) this);
		}
		listener.onPaneSelected(this);
	}

	/**
	 * Works like syncSelectedPane but always selects a pane. An empty slot (t = -1) or an unknown
	 * kind falls back to the colour picker pane.
	 */
	@Override
	public void refreshState() {
		ColorSpec cs = model.getSpec(2);
		int t;
		if (cs == null) {
			t = -1;
		} else {
			t = cs.getKind();
		}
		int pn;
		switch (t) {
			case 5:
				pn = textPaneId;
				break;
			case 3:
				pn = colorPaneId;
				break;
			case 2:
			default:
				pn = shapePaneId;
		}
		setSelectedPane(pn);
	}

}
