/*
 * Hosts the stroke property panes in a BasePaneChooser and binds them to the editor model's spec
 * at index 0. The constructor adds seven panes in order, starting with a StrokeSizePicker that
 * takes no host, and each pane gets a pair of icon bitmaps. The color, gradient, pattern and
 * filter hosts read and write the spec at index 0, while the TileSetPane and LineEndBlurPanel
 * hosts use the model's replace and snapshot methods for TCP settings and stroke style. A type 0
 * change or a resume moves the selection to the pane for the spec's kind, and the component is
 * visible exactly while that spec is non-null.
 */
package app.ui.chooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.core.ResultCallback;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.image.filter.CachedImage;
import digital.homelife.powerdoodle.R;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.EditCodec;
import app.ui.colorpicker.ColorPickerView2;
import app.ui.colorpicker.GradientPane;
import app.editor.effects.controls.FilterPanel;
import app.ui.strokeprops.LineEndBlurPanel;
import app.ui.strokeprops.StrokeSizePicker;
import app.ui.tcpflags.TileSetPane;
import app.ui.viewer.ImagePickerView;
import app.net.message.ColorSet;
import app.scene.ColorSpec;
import app.scene.EditSession;
import app.scene.GradientModel;
import app.scene.GradientStopSet;
import app.scene.StrokeStyle;
import app.scene.TcpSettings;

/**
 * Registered with model as an EditorListener at the end of the constructor and unregistered again
 * in recycle.
 */
public class StrokePane
    extends BasePaneChooser
    implements
        BaseDialog.ChildViewProvider,
        ChangeNotifier.EditorListener {
  /**
   * Ids returned by addPane. gradientPaneId holds the ColorPickerView2 pane, imagePaneId the
   * GradientPane and patternPaneId the ImagePickerView; these three are the only ids the selection
   * logic uses.
   */
  private final int gradientPaneId;
  private final int imagePaneId;
  private final int patternPaneId;
  private final int textureBoxPaneId;
  private final int colorPaneId;

  public StrokePane(
      Context context, DoodleEditor editor, OnPaneSelectListener listener) {
    super(context, editor, listener);
    setComponentVisibilityButtonEnabled(true);

    // The StrokeSizePicker is added first and its id is not kept, so updateSelectedPane and
    // refreshState never select it.
    Bitmap caliperBitmap =
        createIconBitmap(BasePane.PANE_TYPE_1, false);
    Bitmap caliperIconBitmap =
        createIconBitmap(BasePane.PANE_TYPE_1, true);
    addPane(
        new StrokeSizePicker(
            context, editor, this),
        caliperBitmap,
        caliperIconBitmap);

    // As with every pane here, createIconBitmap is called twice with the same PANE_TYPE constant,
    // false then true, and both bitmaps go to addPane in that order.
    Bitmap gradientBitmap =
        createIconBitmap(BasePane.PANE_TYPE_2, false);
    Bitmap gradientIconBitmap =
        createIconBitmap(BasePane.PANE_TYPE_2, true);
    gradientPaneId =
        addPane(
            new ColorPickerView2(
                context, editor, this, refreshVisibility()),
            gradientBitmap,
            gradientIconBitmap);

    Bitmap imageBitmap =
        createIconBitmap(BasePane.PANE_TYPE_3, false);
    Bitmap imageIconBitmap =
        createIconBitmap(BasePane.PANE_TYPE_3, true);
    imagePaneId =
        addPane(
            new GradientPane(
                context, editor, this, createImageListener()),
            imageBitmap,
            imageIconBitmap);

    Bitmap patternBitmap =
        createIconBitmap(BasePane.PANE_TYPE_6, false);
    Bitmap patternIconBitmap =
        createIconBitmap(BasePane.PANE_TYPE_6, true);
    patternPaneId =
        addPane(
            new ImagePickerView(
                context, editor, this, createPatternListener()),
            patternBitmap,
            patternIconBitmap);


    Bitmap textureBitmap =
        createIconBitmap(BasePane.PANE_TYPE_8, false);
    Bitmap textureIconBitmap =
        createIconBitmap(BasePane.PANE_TYPE_8, true);
    textureBoxPaneId =
        addPane(
            new FilterPanel(
                context, editor, this, createTextureListener()),
            textureBitmap,
            textureIconBitmap);

    Bitmap colorBitmap =
        createIconBitmap(BasePane.PANE_TYPE_5, false);
    Bitmap colorIconBitmap =
        createIconBitmap(BasePane.PANE_TYPE_5, true);
    colorPaneId =
        addPane(
            new TileSetPane(
                context, editor, this, createCountListener()),
            colorBitmap,
            colorIconBitmap);


    Bitmap caliperEndBitmap =
        createIconBitmap(BasePane.PANE_TYPE_4, false);
    Bitmap caliperEndIconBitmap =
        createIconBitmap(BasePane.PANE_TYPE_4, true);
    // The id of this LineEndBlurPanel pane is also not kept.
    addPane(
        new LineEndBlurPanel(
            context, editor, this, createPropertyListener()),
        caliperEndBitmap,
        caliperEndIconBitmap);

    // Registered after every pane id has been assigned, so onChange never reads an unset id.
    model.addListener(this);
  }

  /**
   * Moves the selection to the pane for the current kind: 2 to gradientPaneId, 3 to imagePaneId, 5
   * to patternPaneId. A null spec or an unlisted kind leaves the current selection unchanged.
   */
  private void updateSelectedPane() {
    ColorSpec spec = model.getSpec(0);
    if (spec != null) {
      // spec kinds: 2 plain color, 3 gradient, 5 edit session
      int kind = spec.getKind();
      int paneId;
      switch (kind) {
        case 2:
          paneId = gradientPaneId;
          break;
        case 3:
          paneId = imagePaneId;
          break;
        case 5:
          paneId = patternPaneId;
          break;
        default:
          return;
      }
      setSelectedPane(paneId);
    }
  }

  /**
   * ColorSink for the ColorPickerView2 pane. While the component is hidden, hasColor gives false
   * and getColor gives null; otherwise a color is reported only for a kind 2 spec.
   */
  private ColorPickerView2.ColorSink refreshVisibility() {
    return new ColorPickerView2.ColorSink() {
      @Override
      public boolean hasColor() {
        boolean visible = isEnabled();
        if (!visible) {
          return false;
        }
        ColorSpec spec =
            model.getSpec(0);
        return spec != null &&
            (spec.getKind() == 2);
      }

      @Override
      public boolean isEnabled() {
        return isComponentVisible();
      }

      // Reads model.getColor(0) directly, so a value is returned whatever the spec currently
      // holds, or when it is null.
      @Override
      public Integer getDefaultColor() {
        return model.getColor(
            0);
      }

      // A non-null color becomes a new ColorSpec; null stores a null spec, which hides the
      // component because isComponentVisible tests that spec. The source passed to setSpec is this
      // ColorSink rather than the StrokePane.
      @Override
      public void setColor(Integer color) {
        ColorSpec spec = null;
        ChangeNotifier notifier = model;
        Object listener = this;
        if (color != null) {
          spec = new ColorSpec(color);
          notifier = model;
        }
        notifier.setSpec(0, spec, listener);
        refreshPane();
        requestLayout();
      }

      // Example: hidden gives null; visible with a kind 5 spec gives null; visible with a kind 2
      // spec gives spec.getInteger().
      @Override
      public Integer getColor() {
        Integer result = null;
        if (!isEnabled()) {
          result = null;
        } else {
          ColorSpec spec =
            model.getSpec(0);
          if (spec == null ||
              spec.getKind() != 2) {
            result = null;
          } else {
            result = spec.getInteger();
          }
        }
        return result;
      }
    };
  }


  private FilterPanel.EffectHost createTextureListener() {
    return new FilterPanel.EffectHost() {
      @Override
      public EditSession getSession() {
        // Gives the session only when the spec is kind 5, the same condition canEdit checks;
        // visibility is not consulted.
        ColorSpec spec = model.getSpec(0);
        if (spec != null &&
            spec.getKind() == 5) {
          return spec.getSession();
        } else {
          return null;
        }
      }

      @Override
      public boolean canEdit() {
        ColorSpec spec = model.getSpec(0);
        return spec != null &&
            spec.getKind() == 5;
      }

      @Override
      public void applyEdit(
          final EditSession session,
          final Object communicator,
          final ResultCallback<CachedImage> onComplete) {
        // A null session, or a current spec that is null or not kind 5, leaves everything
        // unchanged and onComplete uncalled.
        if (session == null) {
          // nothing to do
        } else {
          ColorSpec spec = model.getSpec(0);
          if (spec == null ||
              spec.getKind() != 5) {
            // not a session-based spec, do nothing
          } else {
            // fetch the image first; the model only takes the
            // modified session if that succeeds
            ResultCallback<CachedImage> callbacks =
                new ResultCallback<CachedImage>() {
                  @Override
                  public void onSuccess(CachedImage image) {
                    // The spec is replaced only here, after the image has arrived, using the
                    // caller's communicator as the change source; refreshing runs before
                    // onComplete is told.
                    model.setSpec(
                        0,
                        new ColorSpec(session),
                        communicator);
                    invalidate();
                    refreshPane();
                    requestLayout();
                    onComplete.onSuccess(image);
                  }

                  @Override
                  public void onFailure(int errorCode, String errorMessage) {
                    // The spec keeps its previous value on failure, yet the view is still
                    // refreshed before onComplete receives the error.
                    invalidate();
                    refreshPane();
                    requestLayout();
                    onComplete.onFailure(errorCode, errorMessage);
                  }
                };
            // The request uses index 0, matching the spec it may replace.
            app
                .getImageStore()
                .loadAsync(
                    0,
                    session,
                    callbacks);
          }
        }
      }
    };
  }

  /**
   * GradientPane host for a kind 3 spec. isSelectionActive mirrors isComponentVisible.
   */
  private GradientPane.GradientHost createImageListener() {
    return new GradientPane.GradientHost() {
      @Override
      public boolean isSelectionActive() {
        return isComponentVisible();
      }

      @Override
      @Deprecated
      public boolean hasSelection() {
        return model.hasValue();
      }

      // Rotation and stops come from the model by index 0 regardless of the spec's kind.
      @Override
      public float getRotation() {
        return model.getRotation(0);
      }

      @Override
      public GradientStopSet getStopSet() {
        return model.getStops(0);
      }

      @Override
      public GradientModel getSelected() {
        // Returns the gradient for a kind 3 spec and null otherwise. Unlike FillPane's version it
        // does not check isSelectionActive first, though a hidden component has a null spec and so
        // still yields null.
        ColorSpec spec = model.getSpec(0);
        if (spec != null &&
            spec.getKind() == 3) {
          return spec.getGradient();
        } else {
          return null;
        }
      }

      // Stores the gradient with the StrokePane as source and no refresh; storeGradient does the
      // same and then calls refreshPane and requestLayout.
      @Override
      public void setGradient(GradientModel gradient) {
        ColorSpec spec = new ColorSpec(gradient);
        model.setSpec(
            0,
            spec,
            StrokePane.this);
      }

      @Override
      public void storeGradient(GradientModel gradient) {
        ColorSpec spec = new ColorSpec(gradient);
        model.setSpec(
            0,
            spec,
            StrokePane.this);
        refreshPane();
        requestLayout();
      }
    };
  }

  /**
   * ImagePickerView host for a kind 5 spec; while the component is hidden hasPattern gives false
   * and getCurrentSettings gives null.
   */
  private ImagePickerView.PickerHost createPatternListener() {
    return new ImagePickerView.PickerHost() {
      @Override
      public boolean isEnabled() {
        return isComponentVisible();
      }

      @Override
      public boolean hasPattern() {
        boolean visible = isComponentVisible();
        if (!visible) {
          return false;
        }

        ColorSpec spec = model.getSpec(0);
        if (spec != null &&
            spec.getKind() == 5) {
          return true;
        } else {
          return false;
        }
      }

      @Override
      public EditSession getCurrentSettings() {
        if (!isComponentVisible()) {
          return null;
        }
        ColorSpec spec = model.getSpec(0);
        if (spec != null &&
            spec.getKind() == 5) {
          return spec.getSession();
        } else {
          return null;
        }
      }

      // Loads the given session without checking the current spec's kind, so on success a color or
      // gradient spec can be replaced with one built from the session, stored with the StrokePane
      // as source.
      @Override
      public void applySettings(EditSession session, ResultCallback<CachedImage> onComplete) {
        app
            .getImageStore()
            .loadAsync(
                0,
                session,
                new ResultCallback<CachedImage>() {
              @Override
              public void onSuccess(CachedImage image) {
                model.setSpec(
                    0,
                    new ColorSpec(session),
                    StrokePane.this);
                invalidate();
                refreshPane();
                requestLayout();
                onComplete.onSuccess(image);
              }

              @Override
              public void onFailure(int errorCode, String errorMessage) {
                invalidate();
                refreshPane();
                requestLayout();
                onComplete.onFailure(errorCode, errorMessage);
              }
            });
      }

      // Passes false and 2 to showImageSource; FillPane passes 3 in the same position.
      @Override
      public void openEditorPanel() {
        app
            .getEditView()
            .getEditor()
            .showImageSource(false, 2);
      }
    };
  }

  /**
   * Forwards the LineEndBlurPanel to the model through replaceStrokeStyle and
   * getStrokeStyleSnapshot, passing the panel's cause through.
   */
  private LineEndBlurPanel.Host createPropertyListener() {
    return new LineEndBlurPanel.Host() {
      @Override
      public void setStrokeProps(StrokeStyle props, Object cause) {
        model.replaceStrokeStyle(props, cause);
      }

      @Override
      public StrokeStyle getStrokeProps() {
        return model.getStrokeStyleSnapshot();
      }
    };
  }

  /**
   * TileSetPane host backed by getTcpSettingsSnapshot: it is enabled only while that is non-null,
   * and it always reports a tile size of 11.
   */
  private TileSetPane.Callbacks createCountListener() {
    return new TileSetPane.Callbacks() {
      @Override
      public boolean isEnabled() {
        return model.getTcpSettingsSnapshot() != null;
      }

      @Override
      public int getTileSize() {
        return 11;
      }

      @Override
      public TcpSettings getSelectedTile() {
        return model.getTcpSettingsSnapshot();
      }

      @Override
      public void onTileSelected(TcpSettings tile, Object communicator) {
        model.replaceTcpSettings(tile, communicator);
      }
    };
  }

  // ChangeNotifier.EditorListener interface ----------------------

  @Override
  public void onChange(ChangeNotifier notifier, Object source, int changeType) {
    // Only change type 0 triggers a re-sync of the selection.
    if (changeType == 0) {
      updateSelectedPane();
    }
  }

  @Override
  protected String getLogTag() {
    return "SPC";
  }

  @Override
  public String getChooserTypeForTitle() {
    return getResources().getString(R.string.prop_hdr_stroke);
  }

  // BasePaneChooser methods  ----------------------------

  @Override
  public View createIcon(int paneId) {
    return new StrokePaneIcon(getContext(), activity, paneId);
  }

  @Override
  public void recycle() {
    super.recycle();
    // Removes the listener that the constructor added, after the base recycle.
    model.removeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Brings the selection back in line with the spec after the base resume logic.
    updateSelectedPane();
  }

  @Override
  public boolean isComponentVisible() {
    // The component is shown exactly when the spec at index 0 is non-null; there is no separate
    // flag.
    return model.getSpec(0) != null;
  }

  @Override
  public void setComponentVisible(boolean visible) {
    // Returns when the requested state already holds, so no spec is rebuilt and onPaneSelected is
    // not called.
    if (visible == isComponentVisible()) {
      // no change
      return;
    }
    ColorSet profile = getCurrentProfile();
    if (visible) {
      // Showing prefers a copy of the profile's primary paint. If copyPaint gives null,
      // profile.count is used as a plain color, and if that is 0, model.getColor(0) is used
      // instead; a count of 0 can therefore never become the color. Example: count 9 gives color
      // 9.
      ColorSpec colorSpec = EditCodec.copyPaint(profile.primary);
      if (colorSpec == null) {
        int defaultColor = profile.count;
        if (defaultColor == 0) {
          defaultColor = model.getColor(0);
        }
        colorSpec = new ColorSpec(Integer.valueOf(defaultColor));
      }
      model.setSpec(0, colorSpec, this);
      // refreshState runs after setSpec so the pane is picked from the newly stored spec.
      refreshState();
    } else {
      // Hiding clears the spec and the TCP settings, which also disables the TileSetPane host.
      model.setSpec(0, null, this);
      model.replaceTcpSettings((TcpSettings) null, this);
    }
    // The listener is told in both branches, once the model has been updated.
    listener.onPaneSelected(this);
  }

  @Override
  public void refreshState() {
    // Picks a pane from the stored spec: kind 3 to imagePaneId, kind 5 to patternPaneId, and a
    // null spec or any other kind, 2 included, to gradientPaneId.
    ColorSpec oldSpec = model.getSpec(0);
    int oldStrokeKind =
        oldSpec == null ? -1 : oldSpec.getKind();
    int paneId;
    switch (oldStrokeKind) {
      case 3:
        paneId = imagePaneId;
        break;
      case 5:
        paneId = patternPaneId;
        break;
      default:
        paneId = gradientPaneId;
        break;
    }
    setSelectedPane(paneId);
  }

  @Override
  public void refreshPane() {
    // Adds a redraw of this chooser after the base refresh.
    super.refreshPane();
    invalidate();
  }
}
