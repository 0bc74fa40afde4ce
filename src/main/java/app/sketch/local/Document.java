/*
 * Keeps the open sketch (a DrawingRecord) and the editing state around it: the active layer, the
 * shape being edited, per-layer stroke history, a cached preview bitmap per layer, and the style
 * defaults held in the host's ColorSet. Committing a shape draws it onto its layer's cached canvas
 * and appends it to the layer's shape list. Undo takes the last shape back out of the list and
 * makes it the active shape again. Most public methods are synchronized on the instance; listener
 * callbacks are posted to the UI thread, and loading and saving run through the host's background
 * runner. onResume must run before editing, because it sizes the preview bitmaps, creates the
 * Handler and starts a periodic autosave; onPause stops autosave, flushes the sketch to the
 * document store and drops all state and listeners.
 */
package app.sketch.local;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import app.core.AppActivity;
import app.core.Lifecycle;
import b.a.a.c.cache.CacheResult;
import b.a.a.c.cache.storage.FileStorage;
import app.doodle.editor.ChangeNotifier;
import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.DrawingHost;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.LoadCallback;
import app.ui.toolbar.SvgRenderer;
import app.scene.ColorSpec;
import app.scene.DrawingRecord;
import app.scene.EditSession;
import app.scene.Feature;
import app.scene.FilterConfig;
import app.scene.FilterInfo;
import app.scene.GradientStopSet;
import app.scene.GroupList;
import app.scene.Keyframe;
import app.scene.Layer;
import app.scene.LayerGroup;
import app.scene.ShapeAttributes;
import app.scene.ShadowParams;
import app.scene.StrokeStyle;
import app.scene.TcpSettings;
import app.scene.TileDrawable;
import app.scene.Timeline;
import app.net.message.ColorSet;
import app.util.Buffer;
import app.proto.wire.WireWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Document implements Lifecycle, ChangeNotifier.StyleSettings
{
  // Size of the layer preview bitmaps, in dp.
  public static final int DEFAULT_WIDTH_DP = 180;
  /**
   * Scaled by the display density in initSize; at a density of 2 the preview area becomes 360 by
   * 184 pixels.
   */
  public static final int DEFAULT_HEIGHT_DP = 92;
  /**
   * File name used inside the "sketch-cfg" FileStorage for the autosave copy. autosave writes it,
   * recoverSketch reads it, and deleteAutosave removes it after a successful full save.
   */
  static final String AUTOSAVE_NAME = "autosave.d00d";

  // Autosave interval in seconds
  static final int AUTOSAVE_INTERVAL_SECONDS = 60;

  /**
   * Result with a null value that flushSave returns when there is no dirty sketch to write.
   */
  private static final CacheResult<Object> EMPTY_RESULT = new CacheResult<Object>(null);

  /**
   * Receives layer-list and single-layer changes; every callback is posted to the UI thread
   * through runOnUiThread.
   */
  public static interface DocumentListener
  {
    void onLayersChanged();
    void onLayerUpdated(Layer oObject1);
  }
  /**
   * Receives editing-state changes; notifyStateListeners posts each call to the UI thread with the
   * flag given by the caller.
   */
  public static interface StateListener
  {
    void onStateChanged(boolean bOnStack);
  }

  private final DoodleEditor host;
  private final AppActivity activity;

  /**
   * Set by markDirty only while a sketch is open, and cleared by resetState or after
   * finalizeSketch succeeds. autosave and flushAndSave do nothing while it is false.
   */
  private boolean dirty;

  // True while a save operation is in progress.
  private boolean saving;

  /**
   * The open sketch, or null when none is loaded; most edit methods return early or throw
   * IllegalStateException when it is null.
   */
  private DrawingRecord sketch;
  /**
   * Built anew in loadSketch for each sketch and nulled by resetState, so rendering before a
   * sketch is loaded has no renderer.
   */
  private SvgRenderer renderer;
  /**
   * Preview area in pixels from initSize; loadSketch fits the sketch inside it.
   */
  private int canvasHeight;
  private int canvasWidth;
  /**
   * Layer that receives committed shapes; loadSketch, addLayer, selectLayer, deleteLayer and the
   * other layer operations keep it pointing at a layer of the sketch.
   */
  private Layer activeLayer;
  /**
   * Shape being drawn or edited that is not yet in any layer's shape list; commitActiveShape adds
   * it, and undo takes a shape out of the list into this field.
   */
  private TileDrawable activeShape;
  /**
   * History entry that travels with activeShape: undo stores the taken-back shape in its curve,
   * and the redo methods commit or requeue it.
   */
  private Keyframe pendingEdit;

  private final List<StateListener> stateListeners = new ArrayList<StateListener>(2);
  private final List<DocumentListener> layerListeners = new ArrayList<DocumentListener>(2);

  /**
   * One preview cache per layer, keyed by Layer.level, which also keys the layer's history in the
   * timeline's GroupList entries.
   */
  private final Map<Integer, LayerCache> layerCaches = new HashMap<Integer, LayerCache>();
  /**
   * Deleted layers with their history, most recent last; restoreLayer pops from the end.
   */
  private final List<UndoEntry> undoStack = new ArrayList<UndoEntry>(2);

  /**
   * Preview bitmap size: the sketch size multiplied by scale and rounded.
   */
  private int bitmapWidth;
  private int bitmapHeight;
  /**
   * Factor from sketch units to preview pixels; it stays 1 until loadSketch computes it.
   */
  private float scale;

  // Time of the last modification.
  private long lastChangeTime;

  /**
   * Created in initSize on the calling thread; postNotifyLayers and postInvalidateTop depend on
   * it.
   */
  private Handler handler;

  // Time of the last successful autosave, and the thread that runs autosaving.
  private volatile long lastAutosaveTime;
  private ScheduledExecutorService autosaveExecutor;

  /**
   * Only stores references; initSize and a load call must follow before any drawing.
   */
  public Document(DoodleEditor oHost)
  {
    scale = 1.0f;
    host = oHost;
    activity = host.getActivity();
  }

  /**
   * New layers are editable (mode 0), titled from their level, and have bounds covering the full
   * sketch size. Callers pass sketch.flags++ as the level so each new layer gets a fresh number.
   */
  private Layer createLayer(int iWidth, int iHeight, int iLevel)
  {
    Layer oLayer = new Layer();
    oLayer.level = iLevel;
    oLayer.title = "Layer "+iLevel;
    oLayer.mode = 0;
    oLayer.bounds = new LayerGroup(0.0F, 0.0F, iWidth, iHeight);
    return oLayer;
  }

  /**
   * Drops the bitmap and canvas without recycling them, so the next renderLayerCache call redraws
   * the whole layer from its shape list.
   */
  private void clearCache(LayerCache oLayerCache)
  {
    oLayerCache.bitmap = null;
    oLayerCache.canvas = null;
  }

  private void applyColor(ColorSpec oColorSpec)
  {
    // The background colour lives in the sketch itself, through EditCodec, not in the ColorSet.
    EditCodec.setFirstPaint(sketch, oColorSpec);
  }

  private void onSketchChanged(EditSession oEditSession)
  {
  }

  /**
   * Posts the runnable to the host activity's UI thread; callers iterate listeners under this
   * object's lock, but the callbacks run later, outside it.
   */
  private void runOnUiThread(Runnable oRunnable)
  {
    host.getActivity().runOnUiThread(oRunnable);
  }

  private void notifyStateListeners(final boolean bOnStack)
  {
    for(final StateListener listener : stateListeners)
    {
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          listener.onStateChanged(bOnStack);
        }
      });
    }
  }

  private void releaseCache(LayerCache oLayerCache)
  {
    oLayerCache.bitmap = null;
    oLayerCache.canvas = null;
  }

  /**
   * Runs resetState first, so all old caches are recycled and history pointers are cleared before
   * the new sketch is installed. majorVersion and minorVersion serve as the sketch's width and
   * height here, as in createLayer calls elsewhere.
   */
  private synchronized void loadSketch(final DrawingRecord oSketch)
  {
    resetState();
    sketch = oSketch;
    int iWidth = oSketch.majorVersion;
    int iHeight = oSketch.minorVersion;
    // Fits the sketch into the preview area while keeping its aspect ratio: with a 360x184 area
    // and a 1000x500 sketch, scaleX is 0.36 and scaleY 0.368, so scale is 0.36 and the bitmap is
    // 360x180.
    float scaleX = (float)canvasWidth/iWidth;
    scale = Math.min(scaleX, (float)canvasHeight/iHeight);
    bitmapWidth = Math.round(scale * iWidth);
    bitmapHeight = Math.round(scale * iHeight);
    List<Layer> oLayers = oSketch.getLayers();
    int iLayers = oLayers.size();
    // A sketch always needs at least one layer to draw into; the created one uses the next level
    // from flags and makes the sketch dirty so it gets saved.
    if(iLayers == 0)
    {
      Log.e("AS", "sketch has no layers -- creating default");
      Layer oLayer = createLayer(iWidth, iHeight, oSketch.flags++);
      oLayers.add(oLayer);
      activeLayer = oLayer;
      markDirty();
    }
    else
    {
      // Pick the last visible layer.
      for(int ii=iLayers; --ii>=0; )
      {
        Layer oLayer = oLayers.get(ii);
        if(!isLayerHidden(oLayer))
        {
          activeLayer = oLayer;
          break;
        }
      }
      if(activeLayer == null)
      {
        activeLayer = oLayers.get(iLayers-1);
      }
    }

    // The renderer's host reports scale 1 and not read-only; the actual preview scale is passed
    // explicitly to each draw call.
    renderer = new SvgRenderer(host, new DrawingHost()
    {
      @Override
      public float getScale()
      {
        return 1.0F;
      }
      @Override
      public void setScale(float fNewScale)
      {
      }
      @Override
      public Document getSketch()
      {
        return Document.this;
      }
      @Override
      public boolean isReadOnly()
      {
        return false;
      }
      @Override
      public DrawingRecord getDocument()
      {
        return oSketch;
      }
    });

    // Tells the image store about the new sketch before the layer caches are drawn below.
    host.getImageStore().refreshFolders(oSketch);
    host.getImageStore().rebuildUriList();

    // Every layer's preview is rendered eagerly here, and each cache is registered under the
    // layer's level.
    for(Layer oLayer : oLayers)
    {
      LayerCache oLayerCache = new LayerCache(oLayer);
      renderLayerCache(oLayerCache);
      layerCaches.put(Integer.valueOf(oLayer.level), oLayerCache);
    }
    notifyLayersChanged();
  }

  /**
   * Does nothing when a bitmap already exists; otherwise it draws the whole layer at the current
   * scale into a fresh ARGB_8888 bitmap. Minimum stroke mode is switched on only for this draw.
   */
  private void renderLayerCache(final LayerCache oLayerCache)
  {
    if(oLayerCache.bitmap == null)
    {
      Bitmap oBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
      Canvas oCanvas = new Canvas(oBitmap);
      renderer.setMinStroke(true);
      renderer.drawLayer(oCanvas, oLayerCache.layer, scale, scale);
      renderer.setMinStroke(false);
      oLayerCache.bitmap = oBitmap;
      oLayerCache.canvas = oCanvas;
    }
    return;
  }

  private void applyTextStyle(final TcpSettings oTextStyle)
  {
    EditCodec.setFirstTransform(sketch, oTextStyle);
  }

  /**
   * Called on the UI thread by the scheduled task. It returns early without a sketch, during a
   * save, when the sketch is clean, or when nothing has changed since the last autosave finished:
   * a change at t=100 and an autosave at t=150 skip the next tick.
   */
  private synchronized void autosave()
  {
    // See if there's anything to do.
    if(sketch == null || saving || !dirty || lastChangeTime < lastAutosaveTime)
    {
      return;
    }

    // Serialize here; the file is written in the background.
    final WireWriter oWriter = new WireWriter(65536);
    oWriter.writeRootMessage(sketch);

    activity.runInBackground(new Runnable()
    {
      @Override
      public void run()
      {
        FileStorage oFileStore = host.getToolByName("sketch-cfg");
        if(oFileStore.isWritable())
        {
          Buffer oBuffer = oWriter.getBuffer();
          // Writes only the filled part of the buffer, from 0 to its write position.
          // lastAutosaveTime is updated only when the write reports success, so a failed write is
          // retried on the next tick.
          if(oFileStore.saveBytesSafely(AUTOSAVE_NAME, oBuffer.array(), 0, oBuffer.getPosition()).isOk())
          {
            lastAutosaveTime = System.currentTimeMillis();
          }
        }
      }
    });
  }

  private synchronized void clearDirty()
  {
    dirty = false;
  }

  private synchronized void clearSaving()
  {
    saving = false;
  }

  /**
   * Treats index 0 as the top layer. It drops that layer's preview so it is redrawn, for example
   * after the background colour or sketch-wide text style changes.
   */
  private void invalidateTopLayer()
  {
    final DrawingRecord oSketch = sketch;
    if(oSketch != null)
    {
      final List<Layer> layers = oSketch.getLayers();
      if(!layers.isEmpty())
      {
        final Layer topLayer = layers.get(0);
        // Autoboxing makes the int level a valid Integer key here.
        final LayerCache cache = layerCaches.get(topLayer.level);
        if(cache != null)
        {
          clearCache(cache);
        }
        notifyLayersChanged();
      }
    }
  }

  /**
   * Falls back to a default ColorSet from the host when there is no current document, so style
   * getters and setters always have settings to read.
   */
  private ColorSet getSettings()
  {
    ColorSet oSettings = host.getCurrentDocument();
    if(oSettings == null)
    {
      oSettings = host.createDefaultDocument();
    }
    return oSettings;
  }

  /**
   * Without a sketch it returns a fresh Timeline that is not stored, so history changes made
   * through it are lost. Otherwise it creates and attaches the sketch's Timeline on first use.
   */
  private Timeline getSketchSettings()
  {
    final DrawingRecord oSketch = sketch;
    if(oSketch == null)
    {
      return new Timeline();
    }
    Timeline timeline = oSketch.settings;
    if(timeline == null)
    {
      oSketch.settings = timeline = new Timeline();
    }
    return timeline;
  }

  /**
   * Bit 1 of kind marks a layer hidden. A hidden active layer is made visible, the change is
   * marked and announced, and false is returned; true means the layer was already visible.
   */
  private boolean tryShowActiveLayer()
  {
    if(sketch == null || activeLayer == null)
    {
      return false;
    }
    if((activeLayer.kind & 1) != 0)
    {
      activeLayer.kind &= ~1;
      markDirty();
      notifyLayersChanged();
      notifyStateListeners(false);
      return false;
    }
    return true;
  }

  /**
   * Searches from the end and removes the first entry whose index matches the layer's level. It
   * returns that entry, or null, so deleteLayer can keep it for restoreLayer.
   */
  private GroupList removeLayerState(Layer oLayer)
  {
    if(oLayer == null)
    {
      return null;
    }
    int layerId = oLayer.level;
    final List<GroupList> layersList = getSketchSettings().getStickers();
    for(int ii=layersList.size(); --ii>=0; )
    {
      GroupList oState = layersList.get(ii);
      if(oState.index == layerId)
      {
        layersList.remove(ii);
        markDirty();
        return oState;
      }
    }
    return null;
  }

  private void notifyLayersChanged()
  {
    for(final DocumentListener listener : layerListeners)
    {
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          listener.onLayersChanged();
        }
      });
    }
  }

  /**
   * Posts one onLayerUpdated per listener; the layer reference is captured now, so later changes
   * before the post runs are still visible to the callback.
   */
  private void notifyLayerUpdated(final Layer oLayer)
  {
    for(final DocumentListener listener : layerListeners)
    {
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          listener.onLayerUpdated(oLayer);
        }
      });
    }
  }

  /**
   * Asks the host's task listener to redraw, passing this document and 0.
   */
  private void requestRedraw()
  {
    host.getTaskListener().notifyChanged(this, 0);
  }

  /**
   * Only mode 0 layers accept shapes and have undoable history.
   */
  private static boolean isEditableLayer(Layer oLayer)
  {
    return oLayer.mode == 0;
  }

  private ShapeAttributes getActiveShapeItem()
  {
    TileDrawable oShape = activeShape;
    return oShape != null ? oShape.getValue() : null;
  }

  private static boolean isLayerHidden(Layer oLayer)
  {
    return (oLayer.kind & 1) != 0;
  }

  private ColorSpec getBackgroundColor()
  {
    return EditCodec.getFirstPaint(sketch);
  }

  /**
   * Membership is tested with List.indexOf, so null or a layer from another sketch gives false.
   */
  private boolean containsLayer(Layer oLayer)
  {
    boolean bOwned = false;
    if(oLayer != null && sketch != null)
    {
      bOwned = sketch.getLayers().indexOf(oLayer) >= 0;
    }
    return bOwned;
  }

  private TcpSettings sketchTextStyle()
  {
    return EditCodec.getFirstTransform(sketch);
  }

  /**
   * Looks up the layer's history by matching GroupList.index to the layer's level, and appends a
   * new empty entry when none exists. Query methods such as canUndo can therefore add entries to
   * the timeline as a side effect.
   */
  private GroupList getOrCreateLayerState(Layer oLayer)
  {
    if(oLayer != null)
    {
      Timeline timeline = getSketchSettings();
      int layerId = oLayer.level;
      final List<GroupList> layersList = timeline.getStickers();
      for(GroupList oState : layersList)
      {
        if(oState.index == layerId)
          return oState;
      }
      GroupList oState = new GroupList(oLayer.level);
      layersList.add(oState);
      return oState;
    }
    return null;
  }

  private synchronized boolean isSaving()
  {
    return saving;
  }

  /**
   * Groups consecutive committed strokes into one history entry: when the last undo entry has type
   * 3 its index counts one more stroke, otherwise a new type 3 entry with count 1 is appended.
   * Three commits in a row leave one entry with index 3.
   */
  private void recordStrokeHistory(Layer oLayer)
  {
    GroupList groupList = getOrCreateLayerState(oLayer);
    if(groupList == null)
      return;
    List<Keyframe> itemsList = groupList.getChildren();
    int iUndos = itemsList.size();
    Keyframe oLastUndoItem;
    if(iUndos > 0 && (oLastUndoItem = itemsList.get(iUndos - 1)).type == 3)
    {
      ++oLastUndoItem.index;
    }
    else
    {
      oLastUndoItem = new Keyframe((byte) 3, null);
      oLastUndoItem.index = 1;
      itemsList.add(oLastUndoItem);
    }
    markDirty();
  }

  @Override
  public synchronized TcpSettings getTextStyle()
  {
    return sketchTextStyle();
  }

  @Override
  public synchronized boolean hasActiveShape()
  {
    return activeShape != null;
  }

  public synchronized boolean isSketchOpen()
  {
    return sketch != null;
  }

  /**
   * Removes the autosave file after a successful full save, so recoverSketch does not load an
   * older autosaved copy.
   */
  private synchronized void deleteAutosave()
  {
    final FileStorage oFileStorage = host.getToolByName("sketch-cfg");
    File autosaveFile = oFileStorage.resolveFile(AUTOSAVE_NAME);
    autosaveFile.delete();
  }

  /**
   * Posts notifyTask 50 ms later; because the task removes its own pending posts when it runs, a
   * burst of calls such as opacity slider moves yields few notifications. initSize must have
   * created the handler first.
   */
  private void postNotifyLayers()
  {
    handler.postDelayed(notifyTask, 50L);
  }

  private void postInvalidateTop()
  {
    handler.postDelayed(invalidateTopTask, 50L);
  }

  private synchronized void beginSave()
  {
    saving = true;
  }

  /**
   * Clears the field before shutting down, so a later startAutosave always installs a new
   * executor; exceptions from shutdown are ignored.
   */
  private synchronized void shutdownAutosave()
  {
    if(autosaveExecutor != null)
    {
      final ScheduledExecutorService executor = autosaveExecutor;
      autosaveExecutor = null;
      if(!executor.isShutdown())
      {
        try
        {
          executor.shutdown();
        }
        catch(Exception e)
        {
        }
      }
    }
  }

  /**
   * Uses one named thread that fires every 60 seconds after an initial 60-second delay. The tick
   * only hops to the UI thread, where autosave takes the lock and serializes.
   */
  private synchronized void startAutosave()
  {
    final ScheduledExecutorService executor =
      Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
      {
        @Override
        public Thread newThread(Runnable runnable)
        {
          return new Thread(runnable, "autosave");
        }
      });
    autosaveExecutor = executor;
    executor.scheduleWithFixedDelay(new Runnable(){
      @Override
      public void run()
      {
        activity.runOnUiThread(new Runnable(){
          @Override
          public void run()
          {
            autosave();
          }
        });
        return;
      }
    }, AUTOSAVE_INTERVAL_SECONDS, AUTOSAVE_INTERVAL_SECONDS, TimeUnit.SECONDS);
  }

  /**
   * An active shape or pending edit always counts as undoable. Otherwise the active layer must be
   * editable and visible and have undo entries.
   */
  public synchronized boolean canUndo()
  {
    if(activeShape != null || pendingEdit != null)
    {
      return true;
    }
    final Layer oTarget = activeLayer;
    if(oTarget == null || !isEditableLayer(oTarget) ||
        isLayerHidden(oTarget))
    {
      return false;
    }
    GroupList oState = getOrCreateLayerState(oTarget);
    List<Keyframe> oUndoList = oState.getChildren();
    return oUndoList.size() > 0;
  }

  /**
   * True when a deleted layer is waiting on undoStack.
   */
  public synchronized boolean canRestoreLayer()
  {
    return sketch != null && !undoStack.isEmpty();
  }

  /**
   * Mirrors canUndo but checks the layer's item list, which the redo methods pop from.
   */
  public synchronized boolean canRedo()
  {
    if(activeShape != null || pendingEdit != null)
    {
      return true;
    }
    final Layer oTarget = activeLayer;
    if(oTarget == null || !isEditableLayer(oTarget) ||
        isLayerHidden(oTarget))
    {
      return false;
    }
    GroupList oState = getOrCreateLayerState(oTarget);
    List<Keyframe> oRedoList = oState.getItems();
    return oRedoList.size() > 0;
  }

  /**
   * Drops the listeners as well as the sketch, so listeners must register again after onResume.
   */
  public synchronized void clearAll()
  {
    stateListeners.clear();
    layerListeners.clear();
    resetState();
  }

  /**
   * Order matters: the layer preview is ensured first and the shape is then drawn onto it
   * incrementally before being appended to the shape list. If the preview were rebuilt after the
   * append, the shape would be drawn twice.
   */
  public synchronized void commitActiveShape()
  {
    if(sketch == null)
    {
      return;
    }
    TileDrawable oActiveShape = activeShape;
    if(oActiveShape == null)
    {
      return;
    }
    // A shape that would not show on the canvas is discarded through cancelEdit, not committed.
    if(!EditCodec.isVisibleOnCanvas(sketch, oActiveShape))
    {
      cancelEdit();
      return;
    }
    final Layer oTarget = this.activeLayer;
    // Also reached when the active layer is not editable; the shape is discarded.
    if(oTarget == null || !isEditableLayer(oTarget))
    {
      Log.e("AS", "no active layer for active shape");
      cancelEdit();
      return;
    }
    final LayerCache cache = layerCaches.get(Integer.valueOf(oTarget.level));
    renderLayerCache(cache);
    renderer.setMinStroke(true);
    renderer.drawLayerTileScaled(cache.canvas, oTarget, oActiveShape, scale);
    renderer.setMinStroke(false);
    markDirty();
    oTarget.bounds.getChildren().add(oActiveShape);
    recordStrokeHistory(oTarget);
    activeShape = null;
    pendingEdit = null;

    ShapeAttributes oItem = oActiveShape.getValue();
    // Copies the committed shape's stroke and fill, plus the sketch background, to the host so the
    // next shape starts with them.
    host.applyColorSpecs(oItem.getStrokeColor(), oItem.getFillColor(), getBackgroundColor());

    host.getImageStore().clearCache(null);
  }

  /**
   * Pending history is cleared first. When the last undo entry is not a stroke entry, nothing is
   * removed and the method returns after clearing activeShape.
   */
  public synchronized void undo()
  {
    final Layer oTarget = activeLayer;
    if(oTarget == null || !isEditableLayer(oTarget))
    {
      return;
    }
    activeShape = null;
    pendingEdit = null;
    host.getImageStore().pauseLoads();
    GroupList oState = getOrCreateLayerState(oTarget);
    List<Keyframe> oUndoItems = oState.getChildren();
    int iItems = oUndoItems.size();
    if(iItems == 0)
    {
      return;
    }
    Keyframe oLastItem = oUndoItems.get(iItems-1);
    if(oLastItem.type != 3)
    {
      activeShape = null;
    }
    else
    {
      // A grouped entry gives back one stroke at a time: index 3 becomes 2, and a fresh type 3
      // entry carries the shape as pendingEdit. With index 1 the entry itself is removed and
      // reused.
      if(oLastItem.index > 1)
      {
        --oLastItem.index;
        pendingEdit = new Keyframe((byte) 3, null);
      }
      else
      {
        pendingEdit = oUndoItems.remove(iItems-1);
      }
      // The last shape in the layer is taken out and becomes the active shape again; its preview
      // is dropped so the layer is redrawn without it.
      List<TileDrawable> shapes = oTarget.bounds.getChildren();
      activeShape = shapes.remove(shapes.size()-1);
      pendingEdit.curve = activeShape;
      LayerCache cache = layerCaches.get(oTarget.level);
      clearCache(cache);
      markDirty();
      notifyLayerUpdated(oTarget);
    }
    return;
  }

  public synchronized Keyframe getPendingEdit()
  {
    return pendingEdit;
  }

  public synchronized Layer getActiveLayer()
  {
    return activeLayer;
  }

  /**
   * Returns -1 when no layer is active.
   */
  public synchronized int getActiveLayerId()
  {
    if(activeLayer == null)
      return -1;
    return activeLayer.level;
  }

  public synchronized TileDrawable getActiveShape()
  {
    return activeShape;
  }

  public synchronized int getLayerCount()
  {
    int iLayers = 0;
    if(sketch != null)
    {
      final List<Layer> layers = sketch.getLayers();
      iLayers = layers.size();
    }
    return iLayers;
  }

  public synchronized List<Layer> getLayers()
  {
    return sketch != null ? sketch.getLayers() : null;
  }

  /**
   * Returns the preview bitmap height, not the sketch's own height.
   */
  public synchronized int getSketchHeight()
  {
    return bitmapHeight;
  }

  public synchronized float getScale()
  {
    return scale;
  }

  public synchronized int getBitmapWidth()
  {
    return bitmapWidth;
  }

  public synchronized DrawingRecord getSketch()
  {
    return sketch;
  }

  public synchronized boolean isShapeEditing()
  {
    return activeShape != null;
  }

  /**
   * Converts the preview size from dp to pixels with the activity's density scale and creates the
   * Handler on the calling thread, which must be one with a Looper for postDelayed to work.
   */
  public synchronized void initSize()
  {
    DisplayMetrics oMetrics = host.getDisplayMetrics2();
    final float fScale = activity.getDensityScale(oMetrics);
    canvasWidth = Math.round(fScale*DEFAULT_WIDTH_DP);
    canvasHeight = Math.round(fScale*DEFAULT_HEIGHT_DP);
    handler = new Handler();
  }

  public synchronized boolean isActiveLayerVisible()
  {
    return activeLayer != null &&  (activeLayer.kind &  1) == 0;
  }

  // Return true if the sketch holds nothing: one empty editable layer and no history.
  public synchronized boolean isBlank()
  {
    if(sketch == null)
      return true;
    final List<Layer> oLayers = sketch.getLayers();
    if(oLayers.size() > 1)
      return false;
    Layer oLayer = oLayers.get(0);
    if(oLayer.mode != 0)
      return false;
    if(oLayer.bounds.hasChildren())
      return false;
    Timeline oSettings = sketch.settings;
    return oSettings == null || !oSettings.hasStickers();
  }

  public synchronized boolean isDirty()
  {
    return dirty;
  }

  public synchronized boolean isSketchLoaded()
  {
    return sketch != null;
  }

  /**
   * First commits whatever is active: an active shape with no pending entry is wrapped in a new
   * stroke entry, and the pending stroke is drawn onto the preview, recorded and appended to the
   * layer.
   */
  public synchronized void redo()
  {
    Log.e("AS", "redo()");
    Layer oTarget = activeLayer;
    if(oTarget == null || !isEditableLayer(oTarget))
      return;
    tryShowActiveLayer();
    GroupList oState = getOrCreateLayerState(oTarget);
    if(activeShape != null && pendingEdit == null)
    {
      pendingEdit = new Keyframe((byte) 3, activeShape);
    }
    // A pending entry with a type other than 3 is left in place here and overwritten below when
    // the item list has entries.
    if(pendingEdit != null)
    {
      Log.e("AS", "  IM.commitActiveImages");
      host.getImageStore().clearCache(null);
      Log.e("AS", "  back from IM.commitActiveImages");
      if(pendingEdit.type == 3)
      {
        Log.e("AS", "  in edit case");
        TileDrawable oShape = pendingEdit.curve;
        LayerCache oLayerCache = layerCaches.get(Integer.valueOf(oTarget.level));
        Log.e("AS", "  ensure layer pic");
        renderLayerCache(oLayerCache);
        Log.e("AS", "  back from ensure layer pic");
        renderer.setMinStroke(true);
        Log.e("AS", "  painting");
        renderer.drawLayerTileScaled(oLayerCache.canvas, oTarget, oShape, scale);
        Log.e("AS", "  back from painting");
        renderer.setMinStroke(false);
        recordStrokeHistory(oTarget);
        oTarget.bounds.getChildren().add(oShape);
        pendingEdit = null;
        activeShape = null;
        markDirty();
      }
    }
    // Then pops the last entry from the layer's item list; a stroke entry's shape becomes the
    // active shape, and it is added to the layer only on a later commit.
    List<Keyframe> oRedoList = oState.getItems();
    int iItems = oRedoList.size();
    if(iItems == 0)
      return;
    Log.e("AS", "  redoing");
    markDirty();
    pendingEdit = oRedoList.remove(iItems-1);
    if(pendingEdit.type != 3)
      activeShape = null;
    else
      activeShape = pendingEdit.curve;
    Log.e("AS", "redo() DONE");
    return;
  }

  // -------------------------------------------------------------------------
  // Style settings
  // -------------------------------------------------------------------------

  @Override
  public synchronized int getColorValue(int colorRef)
  {
    ColorSet oSettings = getSettings();
    if(oSettings != null)
    {
      switch(colorRef)
      {
        case 0:
        {
          ColorSpec oColor = oSettings.first;
          if(oColor != null && oColor.getKind() == 2)
            return oColor.getInteger();
          int iValue = oSettings.count;
          if(iValue != 0)
            return iValue;
          break;
        }

        case 1:
        {
          ColorSpec oColor = oSettings.second;
          if(oColor != null && oColor.getKind() == 2)
            return oColor.getInteger();
          int iValue = oSettings.spacing;
          if(iValue != 0)
            return iValue;
          break;
        }
        case 2:
        {
          ColorSpec oColor = oSettings.third;
          if(oColor != null && oColor.getKind() == 2)
            return oColor.getInteger();
          int iValue = oSettings.weight;
          if(iValue != 0)
            return iValue;
          break;
        }
      }
    }
    return host.getStrokeColor(colorRef);
  }

  /**
   * Refused with a log message unless a sketch is open and the active layer is editable. Setting a
   * new shape drops any pending history entry; the argument is returned either way.
   */
  public synchronized TileDrawable setActiveShape(TileDrawable oShape)
  {
    if(sketch == null || activeLayer == null || !isEditableLayer(activeLayer))
    {
      Log.e("AS", "Illegal state in setActiveShape");
    }
    else
    {
      if(oShape != activeShape)
      {
        activeShape = oShape;
        pendingEdit = null;
        notifyStateListeners(false);
      }  
    }
    return oShape;
  }

  // The new layer goes first in the list unless afterLayer is given; then it follows afterLayer.
  public synchronized Layer addLayer(Layer afterLayer)
  {
    DrawingRecord oEditRecord = sketch;
    if(oEditRecord == null)
    {
      throw new IllegalStateException("no sketch active");
    }
    commitActiveShape();
    Layer afLayer = createLayer(oEditRecord.majorVersion, oEditRecord.minorVersion, oEditRecord.flags++);
    List<Layer> layers = oEditRecord.getLayers();
    // With layers [A, B], a null afterLayer gives [N, A, B], afterLayer B gives [A, B, N], and an
    // afterLayer not in the list appends N at the end.
    if(afterLayer == null)
    {
      layers.add(0, afLayer);
    }
    else
    {
      int idx = layers.indexOf(afterLayer);
      if(idx < 0)
      {
        layers.add(afLayer);
      }
      else
      {
        layers.add(idx+1, afLayer);
      }
    }
    // The cache starts empty; getLayerBitmap or renderLayerCache draws it on first use.
    layerCaches.put(afLayer.level, new LayerCache(afLayer));
    activeLayer = afLayer;
    markDirty();
    notifyLayersChanged();
    return afLayer;
  }

  @Override
  public synchronized void onPause()
  {
    // Stops autosave before the final save so no autosave tick runs during or after it.
    shutdownAutosave();
    flushSave();
    clearAll();
  }

  @Override
  public synchronized void setBrushType(byte value)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      target.setStrokeCap(value);
      markDirty();
    }
    if(settings != null)
    {
      settings.opacity = value;
    }
  }

  @Override
  public synchronized void setStrokeWidth(float value)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      markDirty();
      target.setMiterLimit(value);
    }
    if(settings != null)
    {
      settings.radius = value;
    }
  }

  /**
   * Creates a sketch with two layers at levels 1 and 2 and sets flags to 3, so the next created
   * layer gets level 3. loadSketch then makes level 2, the last visible layer, the active one.
   */
  public synchronized void newSketch(int width, int height)
  {
    if(sketch != null)
    {
      Log.e("AS", "newSketch called while sketch active");
    }
    resetState();
    DrawingRecord oEditSketch = new DrawingRecord(width, height);
    Layer layer = createLayer(width, height, 1);
    oEditSketch.getLayers().add(layer);
    oEditSketch.getLayers().add(createLayer(width, height, 2));
    oEditSketch.flags = 3;
    ColorSet settings = getSettings();
    settings.third = new ColorSpec(Integer.valueOf(-1));
    settings.tertiary = new ColorSpec(Integer.valueOf(-1));
    layer.bounds.emissiveMap = new ColorSpec(Integer.valueOf(-1));
    loadSketch(oEditSketch);
    // Cleared after loading; loadOrRestore and recoverSketch treat a null payload as having no
    // stored sketch to save or reload.
    settings.payload = null;
  }

  /**
   * Slot 0 is stroke, slot 1 is fill and slot 2 is the sketch background. Passing null clears a
   * colour, but the last non-null value is kept in primary, secondary or tertiary. When both fill
   * and stroke would end up null, the other one is filled from a fallback chain ending in a fixed
   * colour, so a shape never has neither.
   */
  @Override
  public synchronized void setColor(int slot, ColorSpec oColorSpec)
  {
    ColorSet settings = getSettings();
    // Slot 2 changes the sketch itself, so it always marks dirty and schedules a redraw of the top
    // layer 50 ms later.
    if(slot == 2)
    {
      markDirty();
      applyColor(oColorSpec);
      if(oColorSpec == null)
      {
        // When null clears the background, the previous value is kept in tertiary, so tertiary
        // holds the last non-null background.
        ColorSpec oOldColor = settings.third;
        if(oOldColor != null)
        {
          settings.tertiary = oOldColor;
        }
      }
      else
      {
        settings.tertiary = oColorSpec;
      }
      settings.third = oColorSpec;
      notifyStateListeners(true);
      postInvalidateTop();
      return;
    }

    ShapeAttributes oActiveItem = getActiveShapeItem();
    if(slot == 1)
    {
      if(oColorSpec == null)
      {
        ColorSpec oOldColor = settings.second;
        if(oOldColor != null)
        {
          settings.secondary = oOldColor;
        }
      }
      else
      {
        settings.secondary = oColorSpec;
      }
      if(oActiveItem != null)
      {
        markDirty();
        ColorSpec oColorUsed = oActiveItem.getStrokeColor();
        // Clearing the fill while the shape also has no stroke would leave it with neither, so a
        // stroke is chosen from the shape's fill, then settings.first, then settings.second, then
        // a fixed colour, and becomes the new default stroke.
        if(oColorSpec == null && oColorUsed == null)
        {
          oColorUsed = oActiveItem.getFillColor();
          if(oColorUsed == null)
          {
            oColorUsed = settings.first;
            if(oColorUsed == null)
            {
              oColorUsed = settings.second;
              if(oColorUsed == null)
              {
                oColorUsed = new ColorSpec(Integer.valueOf(0xff0000ff));
              }
            }
          }
          oActiveItem.setStrokeColor(oColorUsed);
          settings.first = oColorUsed;
        }
        oActiveItem.setFillColor(oColorSpec);
        settings.second = oColorSpec;
      }
      else
      {
        // Without an active shape only the defaults change, with the same rule: a null fill with
        // no default stroke sets the stroke from settings.second or the fixed colour. It returns
        // without notifying state listeners.
        ColorSpec oColorUsed = settings.first;
        if(oColorSpec == null && oColorUsed == null)
        {
          oColorUsed = settings.second;
          if(oColorUsed == null)
          {
            oColorUsed = new ColorSpec(Integer.valueOf(0xff0000ff));
          }
          settings.first = oColorUsed;
        }
        settings.second = oColorSpec;
        return;
      }
    }
    else if(slot == 0)
    {
      if(oColorSpec == null)
      {
        ColorSpec oOldColor = settings.first;
        if(oOldColor != null)
        {
          settings.primary = oOldColor;
        }
      }
      else
      {
        settings.primary = oColorSpec;
      }
      if(oActiveItem != null)
      {
        markDirty();
        // The mirror case for the stroke: clearing it while the shape has no fill sets a fill from
        // the shape's stroke, settings.second, settings.first or a fixed colour.
        ColorSpec oColorUsed = oActiveItem.getFillColor();
        if(oColorSpec == null && oColorUsed == null)
        {
          oColorUsed = oActiveItem.getStrokeColor();
          if(oColorUsed == null)
          {
            oColorUsed = settings.second;
            if(oColorUsed == null)
            {
              oColorUsed = settings.first;
              if(oColorUsed == null)
              {
                oColorUsed = new ColorSpec(Integer.valueOf(0xa0ffff00));
              }
            }
          }
          oActiveItem.setFillColor(oColorUsed);
          settings.second = oColorUsed;
        }
        oColorUsed = oActiveItem.getStrokeColor();
        if(oColorUsed != null)
        {
          oColorUsed.getKind();
        }
        oActiveItem.setStrokeColor(oColorSpec);
        settings.first = oColorSpec;
      }
      else
      {
        ColorSpec oColorUsed = settings.second;
        if(oColorSpec == null && oColorUsed == null)
        {
          oColorUsed = settings.first;
          if(oColorUsed == null)
          {
            oColorUsed = settings.second;
            if(oColorUsed == null)
            {
              oColorUsed = new ColorSpec(Integer.valueOf(0xa0ffff00));
            }
          }
          settings.second = oColorUsed;
        }
        settings.first = oColorSpec;
        return;
      }
    }
    else
    {
      return;
    }
    // Reached only after an active shape was changed through slot 0 or 1.
    notifyStateListeners(false);
  }

  @Override
  public void onCreate2(Bundle savedInstanceState)
  {
  }

  /**
   * Ignores null and listeners that are already registered.
   */
  public synchronized void addLayerListener(DocumentListener listener)
  {
    if(listener != null &&
       !layerListeners.contains(listener))
    {
      layerListeners.add(listener);
    }
  }

  public synchronized void addStateListener(StateListener listener)
  {
    if(listener != null &&
       !stateListeners.contains(listener))
    {
      stateListeners.add(listener);
    }
  }

  /**
   * Without a sketch the callback reports success at once. Otherwise the store call runs on a
   * background thread, and the result is delivered on the UI thread; status 0 means success, and
   * anything else becomes an error text in the form "message (detail)".
   */
  public synchronized void saveSketch(final LoadCallback callback)
  {
    if(sketch == null)
    {
      if(callback != null)
      {
        callback.onLoaded(null);
      }
      return;
    }
    host.runInBackground(new Runnable()
    {
      @Override
      public void run()
      {
        final CacheResult cacheResult = host.getDocumentStore().saveSketch(getSketch());
        if(callback != null)
        {
          host.runOnUi(new Runnable()
          {
            @Override
            public void run()
            {
              if(cacheResult.status == 0)
              {
                callback.onLoaded(null);
              }
              else
              {
                callback.onError(cacheResult.message +
                    " (" + cacheResult.detail + ")");
              }
            }
          });
        }
      }
    });
  }

  @Override
  public synchronized void setPaintStyle(final StrokeStyle oValue)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      markDirty();
      target.setBlur(oValue);
    }
    settings.overlay = oValue;
  }

  @Override
  public synchronized void setFilter(ShadowParams oFilter)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      markDirty();
      target.setShadow(oFilter);
    }
    settings.shadow = oFilter;
  }

  @Override
  public synchronized void setShapeOption(FilterInfo oEffect)
  {
    // Applied to the active shape only when it is a Feature; the default in settings is always
    // updated and the sketch marked dirty.
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target instanceof Feature)
    {
      ((Feature)target).owner = oEffect;
      notifyStateListeners(false);
    }
    settings.bounds = oEffect;
    markDirty();
  }

  /**
   * Moves icon into footer and palette into preview, clearing the former, before loading. The
   * sketch is marked dirty afterwards, so it will be saved even without edits.
   */
  public synchronized void setSketch(DrawingRecord oSketch)
  {
    if(sketch != null)
    {
      Log.e("AS", "setSketch called while sketch active");
    }
    resetState();
    sketch = oSketch;
    if(oSketch.icon != null)
    {
      oSketch.footer = oSketch.icon;
      oSketch.icon = null;
    }
    if(oSketch.palette != null)
    {
      oSketch.preview = oSketch.palette;
      oSketch.palette = null;
    }
    ColorSet settings = getSettings();
    settings.payload = null;
    loadSketch(oSketch);
    markDirty();
  }

  /**
   * Skips the update when the value is unchanged, so listeners hear only real changes.
   */
  public synchronized void setLayerMode(Layer oLayer, byte mode)
  {
    if(oLayer != null && oLayer.weight != mode)
    {
      oLayer.weight = mode;
      markDirty();
      notifyLayersChanged();
    }
  }

  /**
   * Only editable layers take opacity; the listener update is delayed 50 ms through
   * postNotifyLayers, and the sketch is not marked dirty.
   */
  public synchronized void setLayerOpacity(Layer oLayer, float fOpacity)
  {
    if(oLayer.mode == 0 &&
        fOpacity != oLayer.bounds.alpha)
    {
      oLayer.bounds.alpha = fOpacity;
      postNotifyLayers();
    }
  }

  public synchronized void moveLayer(Layer oLayer, Layer oRefLayer)
  {
    if(oLayer == null)
    {
      throw new IllegalArgumentException();
    }
    DrawingRecord oSketchRecord = sketch;
    if(oSketchRecord == null)
    {
      throw new IllegalStateException("no sketch active");
    }
    // Both layers must belong to the sketch; a null reference layer means the front of the list.
    if(!containsLayer(oLayer) ||
        (oRefLayer != null && !containsLayer(oRefLayer)))
    {
      throw new IllegalStateException("invalid layer");
    }
    if(oLayer == oRefLayer)
    {
      return;
    }
    // The layer is removed before the reference index is looked up, so the index is right after
    // the shift: moving A after C in [A, B, C] gives [B, C], index 1, and insertion at 2 yields
    // [B, C, A].
    List<Layer> layers = oSketchRecord.getLayers();
    layers.remove(oLayer);
    int refIndex;
    if(oRefLayer == null)
    {
      refIndex = -1;
    }
    else
    {
      refIndex = layers.indexOf(oRefLayer);
    }
    layers.add(refIndex+1, oLayer);
    markDirty();
    notifyLayersChanged();
    requestRedraw();
    return;
  }

  /**
   * The boolean means the wanted visibility: true clears the hidden bit, false sets it. Nothing
   * happens when the layer is foreign or already in that state, and the sketch is not marked
   * dirty.
   */
  public synchronized void setLayerVisible(Layer oLayer, boolean changed)
  {
    if(!containsLayer(oLayer) ||
        changed == ((oLayer.kind & 1) == 0))
    {
      return;
    }
    if(changed)
    {
      oLayer.kind &= ~1;
    }
    else
    {
      oLayer.kind |= 1;
    }
    notifyLayersChanged();
    requestRedraw();
  }

  @Override
  public synchronized void setFontStyle(TcpSettings value)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      markDirty();
      target.setFillSource(value);
    }
    if(settings != null)
    {
      settings.originPoint = value;
    }
  }

  /**
   * Clears state at once; a null id reports success with nothing loaded. The stored sketch is read
   * on a background thread, where the icon and palette values are moved as in setSketch. The
   * callback runs through deliverResult whether or not the read succeeded.
   */
  public synchronized void loadSketchById(final byte[] id, final LoadCallback callback)
  {
    if(sketch != null)
    {
      Log.e("AS", "load called while sketch active");
    }
    resetState();
    if(id == null)
    {
      Log.e("AS", "load called with null id");
      callback.onLoaded(null);
      return;
    }
    final ColorSet settings = host.getCurrentDocument();
    settings.payload = null;
    host.runInBackground(new Runnable()
    {
      @Override
      public void run()
      {
        final CacheResult cacheResult =
            host.getDocumentStore().readSketch(id);
        if(cacheResult.status == 0)
        {
          DrawingRecord loadedSketch = (DrawingRecord)cacheResult.value;
          if(loadedSketch.icon != null)
          {
            loadedSketch.footer = loadedSketch.icon;
            loadedSketch.icon = null;
          }
          if(loadedSketch.palette != null)
          {
            loadedSketch.preview = loadedSketch.palette;
            loadedSketch.palette = null;
          }
          loadSketch(loadedSketch);
        }
        settings.payload = null;
        host.deliverResult(callback, null, null);
      }
    });
  }

  /**
   * Commits the active or pending stroke as redo does, then applies the whole item list onto the
   * active layer.
   */
  public synchronized void redoAll()
  {
    Log.e("AS", "redoAll()");
    Layer oLayer = activeLayer;
    if(oLayer == null || !isEditableLayer(oLayer))
      return;
    tryShowActiveLayer();
    GroupList oState = getOrCreateLayerState(oLayer);
    if(activeShape != null && pendingEdit == null)
    {
      pendingEdit = new Keyframe((byte) 3, activeShape);
    }
    if(pendingEdit != null)
    {
      Log.e("AS", "  IM.commitActiveImages");
      host.getImageStore().clearCache(null);
      Log.e("AS", "  back from IM.commitActiveImages");
      if(pendingEdit.type == 3)
      {
        TileDrawable oShape = pendingEdit.curve;
        LayerCache oLayerCache = layerCaches.get(Integer.valueOf(oLayer.level));
        renderLayerCache(oLayerCache);
        renderer.setMinStroke(true);
        renderer.drawLayerTileScaled(oLayerCache.canvas, oLayer, oShape, scale);
        renderer.setMinStroke(false);
        recordStrokeHistory(oLayer);
        oLayer.bounds.getChildren().add(oShape);
        pendingEdit = null;
        activeShape = null;
        markDirty();
      }
    }
    List<Keyframe> oRedoList = oState.getItems();
    int iItems = oRedoList.size();
    if(iItems == 0)
      return;
    markDirty();
    List<TileDrawable> shapes = oLayer.bounds.getChildren();
    LayerCache oLayerCache = layerCaches.get(Integer.valueOf(oLayer.level));
    renderLayerCache(oLayerCache);
    Log.e("AS", "  iterating redo list");
    // Walks the item list from the end, removing each entry. Stroke entries are drawn onto the
    // preview, recorded through recordStrokeHistory and appended, so n strokes extend the last
    // undo group by n; other entries are dropped.
    while(--iItems >= 0)
    {
      Log.e("AS", "  -- item");
      Keyframe oItem = oRedoList.remove(iItems);
      if(oItem.type != 3)
        continue;
      TileDrawable shape = oItem.curve;
      renderer.setMinStroke(true);
      renderer.drawLayerTileScaled(oLayerCache.canvas, oLayer, shape, scale);
      renderer.setMinStroke(false);
      recordStrokeHistory(oLayer);
      shapes.add(shape);
    }
    Log.e("AS", "  done iterating redo list");
    return;
  }

  /**
   * Starts from a clean state each time: any old executor is stopped, all state and listeners are
   * dropped, the sizes and Handler are rebuilt, and a new autosave schedule begins.
   */
  @Override
  public synchronized void onResume()
  {
    shutdownAutosave();
    clearAll();
    initSize();
    startAutosave();
  }

  @Override
  public synchronized void setBrushShape(byte value)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      markDirty();
      target.setStrokeJoin(value);
    }
    if(settings != null)
    {
      settings.flags2 = value;
    }
  }

  @Override
  public synchronized void setBrushSize(float value)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      target.setStrokeWidth(value);
      markDirty();
    }
    if(settings != null)
    {
      settings.strokeWidth = value;
    }
  }

  @Override
  public synchronized void setBrushAlpha(int value)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    // Applied to the shape only when it is a FilterConfig; values are cast to byte, so only the
    // low 8 bits are kept.
    if(target instanceof FilterConfig)
    {
      markDirty();
      ((FilterConfig)target).style = (byte)value;
    }
    if(settings != null)
    {
      settings.mode = (byte)value;
    }
  }

  /**
   * State is reset on the calling thread and again on the background thread before loading.
   */
  public synchronized void recoverSketch(final LoadCallback callback)
  {
    resetState();
    host.runInBackground(new Runnable()
    {
      @Override
      public void run()
      {
        resetState();
        ColorSet sketchSettings = host.getCurrentDocument();
        FileStorage autosaveStorage = host.getToolByName("sketch-cfg");
        File autosaveFile = autosaveStorage.resolveFile(AUTOSAVE_NAME);
        DrawingRecord actualSketch = null;
        // The autosave file wins only when it is newer than the settings' expiry time; when it
        // loads, the stored payload is cleared.
        if(autosaveFile.exists() &&
           autosaveFile.lastModified() > sketchSettings.expiry)
        {
          Log.e("AS", "recovering autosaved file");
          CacheResult cacheResult =
              autosaveStorage.loadObjectSafely(AUTOSAVE_NAME, DrawingRecord.class);
          if(cacheResult.isOk())
          {
            actualSketch = (DrawingRecord)cacheResult.value;
            sketchSettings.payload = null;
          }
        }
        // Otherwise the sketch is read from the document store by the payload id; with no payload
        // the callback is told at once and nothing is loaded.
        if(actualSketch == null)
        {
          byte[] payload = sketchSettings.payload;
          if(payload == null)
          {
            host.deliverResult(callback, null, null);
            return;
          }
          CacheResult cacheResult =
              host.getDocumentStore().readSketch(payload);
          if(cacheResult.isOk())
          {
            actualSketch = (DrawingRecord)cacheResult.value;
          }
        }
        if(actualSketch != null)
        {
          loadSketch(actualSketch);
        }
        else
        {
          sketchSettings.payload = null;
        }
        host.deliverResult(callback, null, null);
        return;
      }
    });
  }

  @Override
  public synchronized void setSecondaryStyle(StrokeStyle value)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      markDirty();
      target.setFillBlur(value);
    }
    settings.underlay = value;
  }

  @Override
  public synchronized void setSecondaryFont(TcpSettings oSecondaryFont)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      markDirty();
      target.setStrokeSource(oSecondaryFont);
    }
    if(settings != null)
    {
      settings.targetPoint = oSecondaryFont;
    }
  }

  @Override
  public synchronized void setTextValue(String oValue)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target instanceof FilterConfig)
    {
      markDirty();
      ((FilterConfig)target).label = oValue;
    }
    if(settings != null)
    {
      settings.caption = oValue;
    }
  }

  public synchronized boolean removeLayerListener(DocumentListener listener)
  {
    return listener != null && layerListeners.remove(listener);
  }

  public synchronized boolean removeStateListener(StateListener listener)
  {
    return listener != null && stateListeners.remove(listener);
  }

  public synchronized boolean isLayerOwned(Layer oLayer)
  {
    return containsLayer(oLayer);
  }

  /**
   * Recycles every preview bitmap and empties the caches and the deleted-layer stack. It leaves
   * the listeners and the ColorSet untouched and clears the dirty and saving flags, so unsaved
   * changes are no longer tracked.
   */
  public synchronized void resetState()
  {
    sketch = null;
    renderer = null;
    activeLayer = null;
    activeShape = null;
    pendingEdit = null;
    for(LayerCache layerCache : layerCaches.values())
    {
      if(layerCache != null)
      {
        layerCache.recycle();
      }
    }
    layerCaches.clear();
    undoStack.clear();
    host.getImageStore().pauseLoads();
    dirty = false;
    saving = false;
  }

  @Override
  public synchronized ColorSpec getColor(int slot)
  {
    if(slot == 2)
    {
      return getBackgroundColor();
    }
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    ColorSpec oColor = null;
    if(slot != 0)
    {
      if(slot != 1)
      {
        return null;
      }
      if(target != null)
      {
        oColor = target.getFillColor();
      }
      else if(settings != null)
      {
        oColor = settings.second;
      }
      return oColor;
    }
    if(target != null)
    {
      oColor = target.getStrokeColor();
    }
    else if(settings != null)
    {
      oColor = settings.first;
    }
    return oColor;
  }

  @Override
  public void onDestroy()
  {
  }

  /**
   * The payload is read before the state is reset, then handed to the document store together with
   * the callback.
   */
  public synchronized void discardSketch(final LoadCallback oCallback)
  {
    byte[] payload = getSettings().payload;
    resetState();
    host.getDocumentStore().revertSketch(payload, oCallback);
  }

  @Override
  public synchronized void setTextDecoration(StrokeStyle value)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target != null)
    {
      markDirty();
      target.setStrokeBlur(value);
    }
    settings.icon = value;
  }

  // Sets the sketch-wide text style.
  @Override
  public synchronized void setTertiaryFont(TcpSettings oTextStyle)
  {
    ColorSet settings = getSettings();
    markDirty();
    applyTextStyle(oTextStyle);
    settings.anchorPoint = oTextStyle;
    notifyStateListeners(true);
    postInvalidateTop();
  }

  @Override
  public synchronized void setTitle(final String oTitle)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target instanceof FilterConfig)
    {
      ((FilterConfig)target).text = oTitle;
      notifyStateListeners(false);
    }
    settings.label = oTitle;
    markDirty();
  }

  public synchronized boolean canEditLayer(Layer oLayer)
  {
    return containsLayer(oLayer) && isEditableLayer(oLayer);
  }

  /**
   * Drops the active shape and its pending entry without putting the shape back into any layer,
   * and still marks the sketch dirty.
   */
  public synchronized void cancelEdit()
  {
    activeShape = null;
    pendingEdit = null;
    host.getImageStore().pauseLoads();
    markDirty();
  }

  // Gradient stops for the slot, falling back to the host's default.
  @Override
  public synchronized GradientStopSet getPaintSource(int slot)
  {
    ColorSet settings = getSettings();
    if(settings != null)
    {
      switch(slot)
      {
        case 0:
        {
          ColorSpec oColor = settings.first;
          if(oColor != null && oColor.getKind() == 3)
          {
            return new GradientStopSet(EditCodec.copyStops(oColor.getGradient().getPoints()));
          }  
          GradientStopSet oStops = settings.head;
          if(oStops != null)
          {  
            return oStops;
          }  
          break;  
        }  

        case 1:
        {
          ColorSpec oColor = settings.second;
          if(oColor != null && oColor.getKind() == 3)
          {
            return new GradientStopSet(EditCodec.copyStops(oColor.getGradient().getPoints()));
          }  
          GradientStopSet oStops = settings.tail;
          if(oStops != null)
          {  
            return oStops;
          }  
          break;  
        }  

        case 2:
        {
          ColorSpec oColor = settings.third;
          if(oColor != null && oColor.getKind() == 3)
          {
            return new GradientStopSet(EditCodec.copyStops(oColor.getGradient().getPoints()));
          }  
          GradientStopSet oStops = settings.cap;
          if(oStops != null)
          {  
            return oStops;
          }  
          break;  
        }  
      }  
    }  
    return host.twoStopGradient(slot);
  }

  /**
   * Does nothing but report success when there is no sketch or it is clean. The save runs on a
   * background thread, outside this object's lock except for the small synchronized helpers.
   */
  public synchronized void flushAndSave(final LoadCallback oCallback)
  {
    if(sketch == null || !dirty)
    {
      if(oCallback != null)
      {
        oCallback.onLoaded(null);
      }
      return;
    }
    host.runInBackground(new Runnable()
    {
      @Override
      public void run()
      {
        // The saving flag makes autosave skip while finalizeSketch runs, since the lock is not
        // held during that call.
        beginSave();
        final CacheResult<Object> oResult =
            host.getDocumentStore().finalizeSketch(getSketch());
        // Dirty is cleared and the autosave file deleted only when the store reports success;
        // saving is cleared in both cases.
        if(oResult.isOk())
        {
          clearDirty();
          deleteAutosave();
        }
        clearSaving();
        if(oCallback != null)
        {
          host.runOnUi(new Runnable()
          {
            @Override
            public void run()
            {
              if(oResult.status == 0)
              {
                oCallback.onLoaded(null);
              }
              else
              {
                oCallback.onError(oResult.message + " (" + oResult.detail + ")");
              }
            }
          });
        }
      }
    });
  }

  public synchronized boolean canMergeWithPrevious(Layer layer)
  {
    DrawingRecord oRecord = sketch;
    if(oRecord != null && layer != null)
    {
      List<Layer> layers = oRecord.getLayers();
      int idx = layers.indexOf(layer);
      if(idx <= 0)
      {
        return false;
      }
      Layer targetLayer = layers.get(idx-1);
      return layer.mode == 0 && targetLayer.mode == 0;
    }
    return false;
  }

  /**
   * Synchronous version used during pause: it sets saving, commits any active shape so it is not
   * lost, and then writes. The finally block clears saving even when the store throws.
   */
  public synchronized CacheResult<Object> flushSave()
  {
    // Called from onPause.
    CacheResult<Object> oResult;
    this.saving = true;
    try
    {
      commitActiveShape();
      if(sketch == null || !dirty)
      {
        // Nothing to flush; save only the settings.
        host.getDocumentStore().saveProps(getSettings());
        return EMPTY_RESULT;
      }
      oResult = host.getDocumentStore().finalizeSketch(getSketch());
      if(oResult.isOk())
      {
        clearDirty();
        deleteAutosave();
      }
    }
    finally
    {
      this.saving = false;
    }
    return oResult;
  }

  /**
   * Slot 2 always returns 0; other slots return the active shape's stroke width, or 0 when no
   * shape is active.
   */
  @Override
  public synchronized float getFloatSetting(int slot)
  {
    if(slot == 2)
    {
      return 0.0f;
    }
    ShapeAttributes target = getActiveShapeItem();
    return target != null ? target.getStrokeWidth() : 0.0f;
  }

  /**
   * With unsaved changes, flushAndSave runs first and saveSketch follows only on success. A clean
   * sketch with a stored payload goes straight to saveSketch, and anything else reports success.
   */
  public synchronized void loadOrRestore(final LoadCallback callback)
  {
    if(sketch == null)
    {
      callback.onLoaded(null);
      return;
    }
    if(dirty)
    {
      flushAndSave(new LoadCallback()
      {
        @Override
        public void onLoaded(Object o)
        {
          saveSketch(callback);
        }
        @Override
        public void onError(String message)
        {
          callback.onError(message);
        }
      });
      return;
    }
    ColorSet settings = getSettings();
    if(settings.payload != null)
    {
      saveSketch(callback);
      return;
    }
    callback.onLoaded(null);
  }

  /**
   * False for foreign or non-editable layers; otherwise it asks the layer's history entry, created
   * if missing, whether it has items.
   */
  public synchronized boolean layerHasMarks(Layer oLayer)
  {
    if(!containsLayer(oLayer) || oLayer.mode != 0)
    {
      return false;
    }
    GroupList state = getOrCreateLayerState(oLayer);
    return state.hasItems();
  }

  /**
   * Ignored while no sketch is open. It stamps the change time that autosave compares with its
   * last successful write.
   */
  public synchronized void markDirty()
  {
    if(sketch != null)
    {
      dirty = true;
      lastChangeTime = System.currentTimeMillis();
    }
  }

  @Override
  public synchronized void setBrushSmoothing(int value)
  {
    ColorSet settings = getSettings();
    ShapeAttributes target = getActiveShapeItem();
    if(target instanceof FilterConfig)
    {
      markDirty();
      ((FilterConfig)target).quality = (byte)value;
    }
    if(settings != null)
    {
      settings.shape = (byte)value;
    }
  }

  /**
   * The layer, its cache entry and its history are removed together, and the layer with that
   * history is pushed for restoreLayer.
   */
  public synchronized void deleteLayer(Layer layer)
  {
    if(layer == null)
    {
      throw new IllegalArgumentException();
    }
    DrawingRecord oSketch = sketch;
    if(oSketch == null)
    {
      throw new IllegalStateException("no sketch active");
    }
    List<Layer> layers = oSketch.getLayers();
    int idx = layers.indexOf(layer);
    if(idx < 0)
    {
      throw new IllegalStateException("invalid layer");
    }
    layers.remove(idx);
    layerCaches.remove(Integer.valueOf(layer.level));
    GroupList oState = removeLayerState(layer);
    undoStack.add(new UndoEntry(layer, oState));
    int layerCount = layers.size();

    // A new active layer is chosen: the one that slid into the same index, else the new last one,
    // else a freshly created layer. Deleting C from active [A, B, C] gives idx 2 and count 2, so B
    // becomes active.
    if(layer == activeLayer)
    {
      activeLayer = null;
      activeShape = null;
      pendingEdit = null;

      final Layer newLayer;
      if(idx < layerCount)
      {
        newLayer = layers.get(idx);
      }
      else if(layerCount > 0)
      {
        newLayer = layers.get(layerCount-1);
      }
      else
      {
        // There must be at least one layer.
        newLayer = createLayer(oSketch.majorVersion, oSketch.minorVersion, oSketch.flags++);
        layers.add(newLayer);
        layerCaches.put(newLayer.level, new LayerCache(newLayer));
      }
      activeLayer = newLayer;
    }

    markDirty();
    notifyLayersChanged();
    requestRedraw();
  }

  /**
   * Pops the most recently deleted layer and appends it at the end of the list, not at its old
   * index, then reattaches its history and makes it active.
   */
  public synchronized void restoreLayer()
  {
    DrawingRecord record = sketch;
    if(record == null)
    {
      throw new IllegalStateException("no sketch active");
    }
    if(undoStack.isEmpty())
    {
      return;
    }
    commitActiveShape();

    UndoEntry oUndo = undoStack.remove(undoStack.size()-1);
    Layer oNewLayer = oUndo.layer;
    record.getLayers().add(oNewLayer);
    if(oUndo.layerState != null)
    {
      getSketchSettings().getStickers().add(oUndo.layerState);
    }
    layerCaches.put(oNewLayer.level, new LayerCache(oNewLayer));
    activeLayer = oNewLayer;
    markDirty();
    notifyLayersChanged();
  }

  /**
   * Only editable layers can be duplicated. The copy gets a new level, copies of every shape made
   * through EditCodec.copyShape, copies of both history lists, and is placed right after the
   * source.
   */
  public synchronized void duplicateLayer(Layer oSourceLayer)
  {
    if(oSourceLayer == null || oSourceLayer.mode != 0)
    {
      throw new IllegalArgumentException();
    }
    DrawingRecord oSketch = sketch;
    if(oSketch == null)
    {
      throw new IllegalStateException("no sketch active");
    }
    List<Layer> layers = oSketch.getLayers();
    int idx = layers.indexOf(oSourceLayer);
    if(idx < 0)
    {
      throw new IllegalStateException("invalid layer");
    }
    commitActiveShape();
    Layer oTargetLayer = createLayer(oSketch.majorVersion, oSketch.minorVersion, oSketch.flags++);

    List<TileDrawable> origShapes = oSourceLayer.bounds.getChildren();
    List<TileDrawable> targetShapes = new ArrayList<TileDrawable>(origShapes.size() + 16);
    for(TileDrawable oShape : origShapes)
    {
      targetShapes.add(EditCodec.copyShape(oShape));
    }
    oTargetLayer.bounds.setChildren(targetShapes);

    // Both history entries are fetched or created; the copy's entry is keyed by the new layer's
    // level.
    GroupList oSourceState = getOrCreateLayerState(oSourceLayer);
    GroupList oTargetState = getOrCreateLayerState(oTargetLayer);
    if(oSourceState.hasChildren())
    {
      List<Keyframe> origItems = oSourceState.getChildren();
      List<Keyframe> targetItems =
          new ArrayList<Keyframe>(origItems.size() + 1);
      for(Keyframe oItem : origItems)
      {
        targetItems.add(EditCodec.copyItem(oItem));
      }
      oTargetState.setChildren(targetItems);
    }
    if(oSourceState.hasItems())
    {
      List<Keyframe> origItems = oSourceState.getItems();
      List<Keyframe> targetItems =
          new ArrayList<Keyframe>(origItems.size() + 8);
      for(Keyframe oItem : origItems)
      {
        targetItems.add(EditCodec.copyItem(oItem));
      }
      oTargetState.setItems(targetItems);
    }

    layers.add(idx+1, oTargetLayer);
    layerCaches.put(oTargetLayer.level, new LayerCache(oTargetLayer));
    activeLayer = oTargetLayer;
    markDirty();
    notifyLayersChanged();
  }

  /**
   * Moves the current pending stroke onto the item list without drawing it into the layer. It then
   * takes the last stroke out of the undo list and the layer, exactly as undo does.
   */
  public synchronized void redoLast()
  {
    final Layer oTarget = activeLayer;
    if(oTarget == null || !isEditableLayer(oTarget))
      return;
    tryShowActiveLayer();
    final GroupList oState = getOrCreateLayerState(oTarget);
    if(activeShape != null && pendingEdit == null)
    {
      pendingEdit = new Keyframe((byte) 3, activeShape);
    }
    if(pendingEdit != null)
    {
      host.getImageStore().clearCache(null);
      if(pendingEdit.type == 3)
      {
        // The pending entry's curve is set to activeShape, so a pending entry from undo keeps the
        // shape it carried.
        pendingEdit.curve = activeShape;
        oState.getItems().add(pendingEdit);
        pendingEdit = null;
        activeShape = null;
        markDirty();
      }
    }
    final List<Keyframe> redoQueue = oState.getChildren();
    final int queueSize = redoQueue.size();
    if(queueSize == 0)
    {
      return;
    }
    final Keyframe readyItem = redoQueue.get(queueSize-1);
    if(readyItem.type != 3)
    {
      activeShape = null;
      return;
    }
    if(readyItem.index > 1)
    {
      --readyItem.index;
      pendingEdit = new Keyframe((byte) 3, null);
    }
    else
    {
      pendingEdit = redoQueue.remove(queueSize-1);
    }
    final List<TileDrawable> shapes = oTarget.bounds.getChildren();
    activeShape = shapes.remove(shapes.size()-1);
    pendingEdit.curve = activeShape;
    final LayerCache oLayerCache = layerCaches.get(oTarget.level);
    clearCache(oLayerCache);
    markDirty();
    notifyLayerUpdated(oTarget);
  }

  @Deprecated
  public synchronized Picture getLayerPicture(Layer oLayer)
  {
    return null;
  }

  /**
   * Renders the preview lazily. It returns null when no cache exists for the layer's level and
   * throws when the cache belongs to a different layer object with the same level.
   */
  public synchronized Bitmap getLayerBitmap(Layer target)
  {
    final LayerCache oLayerCache = layerCaches.get(target.level);
    if(oLayerCache == null)
    {
      Log.e("AK", "no entry for layer "+target.level);
      return null;
    }
    if(target != oLayerCache.layer)
    {
      throw new IllegalStateException("invalid layer");
    }
    if(oLayerCache.bitmap == null)
    {
      renderLayerCache(oLayerCache);
    }
    return oLayerCache.bitmap;
  }

  public synchronized boolean isActiveLayer(Layer oLayer)
  {
    return oLayer == activeLayer;
  }

  @Override
  public synchronized StrokeStyle getStrokeStyle()
  {
    ColorSet settings = getSettings();
    ShapeAttributes oItem = getActiveShapeItem();
    return oItem != null ? oItem.getStrokeBlur() : settings.icon;
  }

  /**
   * Only layers of the open sketch can be visible; any other layer gives false.
   */
  public synchronized boolean isLayerVisible(Layer oLayer)
  {
    if(!containsLayer(oLayer))
    {
      return false;
    }
    return (oLayer.kind & 1) == 0;
  }

  @Override
  public synchronized StrokeStyle getFillStyle()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item != null ? item.getFillBlur() : settings.underlay;
  }

  // Merges the layer into the one before it in the list, with its undo and redo history.
  public synchronized void mergeDown(Layer layer)
  {
    if(layer == null)
    {
      throw new IllegalArgumentException();
    }
    DrawingRecord self =  sketch;
    if(self == null)
    {
      throw new IllegalStateException("no sketch active");
    }
    List<Layer> layers = self.getLayers();
    int idx = layers.indexOf(layer);
    if(idx < 0)
    {
      throw new IllegalStateException("invalid layer");
    }
    if(idx == 0)
    {
      return;
    }
    Layer targetLayer = layers.get(idx-1);
    if(layer.mode == 0 && targetLayer.mode == 0)
    {
      // The active shape is committed only when it belongs to one of the two layers involved.
      if(layer == activeLayer || targetLayer == activeLayer)
      {
        commitActiveShape();
      }
      targetLayer.bounds.getChildren().addAll(layer.bounds.getChildren());

      final GroupList sourceState = getOrCreateLayerState(layer);
      final GroupList targetState = getOrCreateLayerState(targetLayer);

      // Both history lists are appended; a group count in the source's undo entries still refers
      // to its strokes, which now sit at the end of the target's shape list.
      targetState.getItems().addAll(sourceState.getItems());
      targetState.getChildren().addAll(sourceState.getChildren());

      layers.remove(idx);
      removeLayerState(layer);

      layerCaches.remove(Integer.valueOf(layer.level));
      // The target's preview is dropped so it redraws with the merged shapes; the source's cache
      // entry is simply discarded.
      clearCache(layerCaches.get(targetLayer.level));
      if(activeLayer == layer)
      {
        activeLayer = targetLayer;
      }
      markDirty();
      notifyLayerUpdated(targetLayer);
      notifyLayersChanged();
      requestRedraw();
      return;
    }
    return;
  }

  @Override
  public synchronized StrokeStyle getBorderStyle()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item != null ? item.getBlur() : settings.overlay;
  }

  /**
   * Commits the previous layer's active shape first. Selecting a hidden layer makes it visible,
   * and its preview is rendered right away.
   */
  public synchronized void selectLayer(Layer target)
  {
    if(target == null)
    {
      throw new IllegalArgumentException();
    }
    if(target == activeLayer)
    {
      return;
    }
    if(!containsLayer(target))
    {
      throw new IllegalStateException("invalid layer");
    }
    if(activeLayer != null)
    {
      commitActiveShape();
    }

    target.kind &= ~1;
    activeLayer = target;
    LayerCache oLayerCache = layerCaches.get(target.level);
    renderLayerCache(oLayerCache);
    notifyLayersChanged();
  }

  /**
   * Reads the shape's miter limit, matching setStrokeWidth; without a shape it uses
   * settings.radius, and 7 when there are no settings.
   */
  @Override
  public synchronized float getStrokeWidth()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item != null ? item.getMiterLimit() :
           settings != null ? settings.radius : 7.0f;
  }

  // Moves the shapes of the layer's redo list into a new layer placed after it.
  public synchronized void splitLayer(Layer layer)
  {
    if(layer == null || layer.mode != 0)
    {
      throw new IllegalArgumentException();
    }
    DrawingRecord oSketch = sketch;
    if(oSketch == null)
    {
      throw new IllegalStateException("no sketch active");
    }
    List<Layer> layers = oSketch.getLayers();
    int idx = layers.indexOf(layer);
    if(idx < 0)
    {
      throw new IllegalStateException("invalid layer");
    }

    commitActiveShape();
    Layer oTargetLayer = createLayer(oSketch.majorVersion, oSketch.minorVersion, oSketch.flags++);
    List<Keyframe> origItems = getOrCreateLayerState(layer).getItems();
    List<TileDrawable> movedShapes = new ArrayList<TileDrawable>(origItems.size() + 16);

    // The list is walked from the end, so the new layer's shape order is the reverse of the list
    // order: items [k1 with s1, k2 with s2] give shapes [s2, s1]. Entries without a stroke shape
    // are dropped.
    for(int i=origItems.size(); --i>=0; )
    {
      Keyframe oItem = origItems.get(i);
      if(oItem.type == 3 && oItem.curve != null)
      {
        movedShapes.add(oItem.curve);
      }
    }
    origItems.clear();
    oTargetLayer.bounds.setChildren(movedShapes);
    GroupList targetState = getOrCreateLayerState(oTargetLayer);
    // One grouped stroke entry with index equal to the shape count lets undo take the moved shapes
    // back one at a time; with two shapes the index is 2.
    Keyframe setEventShapes = new Keyframe((byte) 3, null);
    setEventShapes.index = movedShapes.size();
    targetState.getChildren().add(setEventShapes);

    layers.add(idx+1, oTargetLayer);
    layerCaches.put(oTargetLayer.level, new LayerCache(oTargetLayer));
    activeLayer = oTargetLayer;
    markDirty();
    notifyLayersChanged();
  }

  @Override
  public synchronized TcpSettings getPrimaryFont()
  {
    ShapeAttributes item = getActiveShapeItem();
    return item != null ? item.getFillSource() : getSettings().originPoint;
  }

  @Override
  public synchronized TcpSettings getSecondaryFont()
  {
    ShapeAttributes item = getActiveShapeItem();
    return item != null ? item.getStrokeSource() : getSettings().targetPoint;
  }

  /**
   * Each getter below reads the active shape when there is one and otherwise the default stored in
   * settings; the constants are used only when settings are null.
   */
  @Override
  public synchronized byte getBrushType()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item != null ? item.getStrokeCap() :
           settings != null ? settings.opacity : (byte) 2;
  }

  @Override
  public synchronized float getBrushSize()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item != null ? item.getStrokeWidth() :
           settings != null ? settings.strokeWidth : 3.0f;
  }

  @Override
  public synchronized ShadowParams getFilterValue()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item != null ? item.getShadow() : settings.shadow;
  }

  @Override
  public synchronized byte getBrushShape()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item != null ? item.getStrokeJoin() :
           settings != null ? settings.flags2 : (byte) 2;
  }

  /**
   * Only FilterConfig shapes carry this value, so other active shapes fall through to the settings
   * default.
   */
  @Override
  public synchronized int getBrushAlphaValue()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item instanceof FilterConfig ? (int)((FilterConfig)item).style :
           settings != null ? (int)settings.mode : 0;
  }

  @Override
  public synchronized String getTitle()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item instanceof FilterConfig ? ((FilterConfig)item).text : settings.label;
  }

  @Override
  public synchronized FilterInfo getEffect()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item instanceof Feature ? ((Feature)item).owner : settings.bounds;
  }

  @Override
  public synchronized boolean isReady()
  {
    return true;
  }

  @Override
  public synchronized String getLabel()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item instanceof FilterConfig ? ((FilterConfig)item).label :
           settings != null ? settings.caption : null;
  }

  @Override
  public synchronized int getBrushSmoothing()
  {
    ColorSet settings = getSettings();
    ShapeAttributes item = getActiveShapeItem();
    return item instanceof FilterConfig ? (int)((FilterConfig)item).quality :
           settings != null ? (int)settings.shape : 0;
  }

  /**
   * Runs on the Handler's thread. It removes any further pending posts of itself, so several
   * postInvalidateTop calls within 50 ms lead to one redraw.
   */
  private final Runnable invalidateTopTask = new Runnable()
  {
    @Override
    public void run()
    {
      invalidateTopLayer();
      handler.removeCallbacks(this);
    }
  };

  private final Runnable notifyTask = new Runnable()
  {
    @Override
    public void run()
    {
      notifyLayersChanged();
      handler.removeCallbacks(this);
    }
  };

  /**
   * The preview of one layer; bitmap and canvas are null until renderLayerCache draws them.
   */
  private static class LayerCache
  {
    final Layer layer;
    Bitmap bitmap;
    Canvas canvas;

    LayerCache(Layer layer)
    {
      this.layer = layer;
    }

    /**
     * Frees the bitmap's pixel memory. It is used only by resetState; clearCache and layer removal
     * drop references without recycling.
     */
    void recycle()
    {
      if(bitmap != null)
      {
        bitmap.recycle();
        bitmap = null;
        canvas = null;
      }
    }
  }

  /**
   * A deleted layer together with the history entry taken from the timeline, which may be null
   * when the layer had none.
   */
  private static class UndoEntry
  {
    final Layer layer;
    final GroupList layerState;

    UndoEntry(Layer layer, GroupList layerState)
    {
      this.layer = layer;
      this.layerState = layerState;
    }
  }
}
