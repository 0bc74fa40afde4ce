package lib.doodle.ui.core;

import app.core.AppController;
import app.core.ImageProcessor;
import app.stub.Analytics;
import app.stub.LifecycleCallbacks;
import app.stub.ModuleLifecycle;
import app.stub.PermissionPlugin;
import app.stub.SplashListener;
import app.stub.ValueHandler;

/**
 * Makes the activity's parts, each once, when the activity is created.
 */
public interface AppFactories {
	/** The licence service. */
	ValueHandler createActivityHandler();
	/** The ads. */
	PermissionPlugin createToolbarView();
	/** The premium state. */
	LifecycleCallbacks createToolbarSettings();
	/** The splash. */
	SplashListener createUndoStack();
	/** The controller of the main screen. */
	AppController createShareAction();
	/** The usage statistics. */
	Analytics createBrushTool();
	/** The filter kernels. */
	ImageProcessor createColorPicker();
	/** The upload module. */
	ModuleLifecycle createExportTask();
}
