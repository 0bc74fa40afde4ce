/*
 * Hosts the fill property panes in a BasePaneChooser and binds them to the editor model's spec at
 * index 1. The constructor adds six panes, each with a pair of icon bitmaps and an anonymous host
 * object. Four hosts read and write the spec at index 1, while the TileSetPane and
 * LineEndBlurPanel hosts work on the model's TCP settings and stroke style. The class also listens
 * to model, so a change of type 0 or a resume moves the selection to the pane that matches the
 * spec's kind. The component counts as visible exactly while that spec is non-null, and
 * setComponentVisible creates or clears it.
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
 * Registered with model as an EditorListener at the end of the constructor and unregistered in
 * recycle, so recycle is the counterpart to construction.
 */
public class FillPane
    extends BasePaneChooser
    implements
        BaseDialog.ChildViewProvider,
        ChangeNotifier.EditorListener {
  /**
   * Ids returned by addPane. The first three are what updateSelectedPane and refreshState pass to
   * setSelectedPane: gradientPaneId holds the ColorPickerView2 pane, imagePaneId the GradientPane
   * and patternPaneId the ImagePickerView.
   */
  private final int gradientPaneId;
  private final int imagePaneId;
  private final int patternPaneId;
  private final int textureBoxPaneId;
  private final int colorPaneId;

  public FillPane(
      Context context, DoodleEditor editor, OnPaneSelectListener listener) {
    super(context, editor, listener);
    setComponentVisibilityButtonEnabled(true);


    // Each pane gets two bitmaps from createIconBitmap with the same PANE_TYPE constant, one built
    // with false and one with true, handed to addPane in that order.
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


    Bitmap caliperBitmap =
        createIconBitmap(BasePane.PANE_TYPE_4, false);
    Bitmap caliperIconBitmap =
        createIconBitmap(BasePane.PANE_TYPE_4, true);
    // The id of this LineEndBlurPanel pane is not kept, so neither updateSelectedPane nor
    // refreshState can select it.
    addPane(
        new LineEndBlurPanel(
            context, editor, this, createPropertyListener()),
        caliperBitmap,
        caliperIconBitmap);

    // Registered only after every pane id field is assigned, so onChange cannot run against an
    // unset id.
    model.addListener(this);
  }

  /**
   * Moves the selection to the pane for the current kind: 2 goes to gradientPaneId, 3 to
   * imagePaneId and 5 to patternPaneId. A null spec or any other kind returns without touching the
   * selection, unlike refreshState, which falls back to gradientPaneId.
   */
  private void updateSelectedPane() {
    ColorSpec spec = model.getSpec(1);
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
   * ColorSink for the ColorPickerView2 pane. Its reads report nothing (false or null) while the
   * component is hidden, that is while the spec is null, and report a color only when the spec's
   * kind is 2.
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
          model.getSpec(1);
        return spec != null &&
            (spec.getKind() == 2);
      }

      @Override
      public boolean isEnabled() {
        return isComponentVisible();
      }

      // Reads model.getColor(1) rather than the spec, so a value is returned even while the spec
      // is null or holds a gradient or session.
      @Override
      public Integer getDefaultColor() {
        return model.getColor(
            1);
      }

      // A non-null color replaces the spec with a new ColorSpec; null stores a null spec, which
      // makes isComponentVisible false and so hides the component. The source given to setSpec is
      // this ColorSink, not the FillPane. refreshPane and requestLayout then redraw and
      // re-measure.
      @Override
      public void setColor(Integer color) {
        ColorSpec spec = null;
        ChangeNotifier notifier = model;
        Object listener = this;
        if (color != null) {
          spec = new ColorSpec(color);
          notifier = model;
        }
        notifier.setSpec(1, spec, listener);
        refreshPane();
        requestLayout();
      }

      // Example: visible with a kind 3 spec gives null; visible with a kind 2 spec gives
      // spec.getInteger(); hidden always gives null.
      @Override
      public Integer getColor() {
        Integer result = null;
        if (!isEnabled()) {
          result = null;
        } else {
          ColorSpec spec =
            model.getSpec(1);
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
    EditSession session = new EditSession();
    return new FilterPanel.EffectHost() {
      @Override
      public EditSession getSession() {
        ColorSpec spec = model.getSpec(1);
        if (spec != null &&
            spec.getKind() == 5) {
          return spec.getSession();
        } else {
          return null;
        }
      }

      @Override
      public boolean canEdit() {
        ColorSpec spec = model.getSpec(1);
        return spec != null &&
            spec.getKind() == 5;
      }

      @Override
      public void applyEdit(
          final EditSession session,
          final Object communicator,
          final ResultCallback<CachedImage> onComplete) {
        // When session is null or the current spec is not kind 5, nothing happens and onComplete
        // is never called.
        if (session == null) {
          // nothing to do
        } else {
          ColorSpec spec = model.getSpec(1);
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
                    // On success the edited session is wrapped in a new ColorSpec and stored under
                    // the caller's communicator as source; the view redraws and re-measures before
                    // onComplete receives the image.
                    model.setSpec(
                        1,
                        new ColorSpec(session),
                        communicator);
                    invalidate();
                    refreshPane();
                    requestLayout();
                    onComplete.onSuccess(image);
                  }

                  @Override
                  public void onFailure(int errorCode, String errorMessage) {
                    // On failure the spec is left as it was, but the view still refreshes before
                    // the error code and message go on to onComplete.
                    invalidate();
                    refreshPane();
                    requestLayout();
                    onComplete.onFailure(errorCode, errorMessage);
                  }
                };
            // The load uses index 1, the same index as the spec it will replace, together with the
            // edited session.
            app
                .getImageStore()
                .loadAsync(
                    1,
                    session,
                    callbacks);
          }
        }
      }
    };
  }

  /**
   * GradientPane host for a kind 3 spec. isSelectionActive mirrors isComponentVisible, and
   * getSelected returns null while that is false, while the spec is null, or when the spec holds
   * another kind.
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

      // Rotation and stops come from the model by index 1 and do not depend on the spec's current
      // kind.
      @Override
      public float getRotation() {
        return model.getRotation(1);
      }

      @Override
      public GradientStopSet getStopSet() {
        return model.getStops(1);
      }

      @Override
      public GradientModel getSelected() {
        if (!isSelectionActive()) {
          return null;
        }
        ColorSpec spec = model.getSpec(1);
        if (spec != null &&
            spec.getKind() == 3) {
          return spec.getGradient();
        } else {
          return null;
        }
      }

      // Stores the gradient with the FillPane as source but does not refresh; storeGradient
      // performs the same setSpec and then calls refreshPane and requestLayout.
      @Override
      public void setGradient(GradientModel gradient) {
        ColorSpec spec = new ColorSpec(gradient);
        model.setSpec(
            1,
            spec,
            FillPane.this);
      }

      @Override
      public void storeGradient(GradientModel gradient) {
        ColorSpec spec = new ColorSpec(gradient);
        model.setSpec(
            1,
            spec,
            FillPane.this);
        refreshPane();
        requestLayout();
      }
    };
  }

  /**
   * ImagePickerView host for a kind 5 spec; its reads return false or null while the component is
   * hidden or the spec has another kind.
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

        ColorSpec spec = model.getSpec(1);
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
        ColorSpec spec = model.getSpec(1);
        if (spec != null &&
            spec.getKind() == 5) {
          return spec.getSession();
        } else {
          return null;
        }
      }

      // Unlike applyEdit in the FilterPanel host, this loads whatever session it is given without
      // checking the current spec. A successful load can therefore replace a color or gradient
      // spec with one built from the session, stored with the FillPane as source.
      @Override
      public void applySettings(EditSession session, ResultCallback<CachedImage> onComplete) {
        app
            .getImageStore()
            .loadAsync(
                1,
                session,
                new ResultCallback<CachedImage>() {
              @Override
              public void onSuccess(CachedImage image) {
                model.setSpec(
                    1,
                    new ColorSpec(session),
                    FillPane.this);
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

      // Passes false and 3 to showImageSource; StrokePane passes 2 in the same position.
      @Override
      public void openEditorPanel() {
        app
            .getEditView()
            .getEditor()
            .showImageSource(false, 3);
      }
    };
  }

  /**
   * Forwards the LineEndBlurPanel's reads and writes to the model through setStrokeStyle and
   * getStrokeStyle, passing the panel's cause through unchanged.
   */
  private LineEndBlurPanel.Host createPropertyListener() {
    return new LineEndBlurPanel.Host() {
      @Override
      public void setStrokeProps(StrokeStyle props, Object cause) {
        model.setStrokeStyle(props, cause);
      }

      @Override
      public StrokeStyle getStrokeProps() {
        return model.getStrokeStyle();
      }
    };
  }

  /**
   * TileSetPane host backed by the model's TCP settings: it is enabled only while those settings
   * are non-null, and it always reports a tile size of 12.
   */
  private TileSetPane.Callbacks createCountListener() {
    return new TileSetPane.Callbacks() {
      @Override
      public boolean isEnabled() {
        return model.getTcpSettings() != null;
      }

      @Override
      public int getTileSize() {
        return 12;
      }

      @Override
      public TcpSettings getSelectedTile() {
        return model.getTcpSettings();
      }

      @Override
      public void onTileSelected(TcpSettings tile, Object communicator) {
        model.setTcpSettings(tile, communicator);
      }
    };
  }

  // ChangeNotifier.EditorListener interface ----------------------

  @Override
  public void onChange(ChangeNotifier notifier, Object source, int changeType) {
    // Only change type 0 re-syncs the selection; every other type is ignored here.
    if (changeType == 0) {
      updateSelectedPane();
    }
  }

  @Override
  protected String getLogTag() {
    return "FPC";
  }

  @Override
  public String getChooserTypeForTitle() {
    return getResources().getString(R.string.prop_hdr_fill);
  }

  // BasePaneChooser methods  --------------------------------

  @Override
  public View createIcon(int paneId) {
    return new BasePaneChooser.FillPaneIcon(getContext(), activity, paneId);
  }

  @Override
  public void recycle() {
    super.recycle();
    // Removes the listener added at the end of the constructor, after the base class has done its
    // own recycling.
    model.removeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-syncs the selected pane with the current spec after the base resume logic, using the same
    // rules as a type 0 change.
    updateSelectedPane();
  }

  @Override
  public boolean isComponentVisible() {
    // Visibility is derived rather than stored: the component is shown exactly when the spec at
    // index 1 is non-null.
    return model.getSpec(1) != null;
  }

  @Override
  public void setComponentVisible(boolean visible) {
    // Returns at once when the state would not change, so onPaneSelected is not called for a
    // repeated request. Showing builds a spec and calls refreshState to pick its pane; hiding
    // clears both the spec and the TCP settings. In both cases the listener then hears about this
    // chooser.
    if (visible == isComponentVisible()) {
      // no change
      return;
    }
    ColorSet profile = getCurrentProfile();
    if (visible) {
      // A fill is restored from the profile's last fill spec if it has one. If not, the profile's
      // default color is used, and if that is 0 the model's current color is used. A default of 0
      // can therefore never be chosen as a color.
      ColorSpec colorSpec = EditCodec.copyPaint(profile.secondary);
      // Example: if copyPaint gives null and spacing is 7, the new plain color is 7; if spacing is
      // 0, the value of model.getColor(1) is used instead.
      if (colorSpec == null) {
        int defaultColor = profile.spacing;
        if (defaultColor == 0) {
          defaultColor = model.getColor(1);
        }
        colorSpec = new ColorSpec(Integer.valueOf(defaultColor));
      }
      model.setSpec(1, colorSpec, this);
      refreshState();
    } else {
      // Clearing the TCP settings also disables the TileSetPane host, whose isEnabled needs them
      // non-null.
      model.setSpec(1, null, this);
      model.setTcpSettings((TcpSettings) null, this);
    }
    listener.onPaneSelected(this);
  }

  @Override
  public void refreshState() {
    // Selects a pane to match the spec: kind 3 goes to imagePaneId, kind 5 to patternPaneId, and a
    // null spec or any other kind, including 2, goes to gradientPaneId.
    ColorSpec oldSpec = model.getSpec(1);
    int oldFillKind =
        oldSpec == null ? -1 : oldSpec.getKind();
    int paneId;
    switch (oldFillKind) {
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
    // Adds a redraw of this chooser on top of the base refresh.
    super.refreshPane();
    invalidate();
  }
}
