/*
 * Brush pane button that passes 7 to BasePane and takes its title from the brush property name
 * string resource.
 */
package app.ui.brush;

import android.content.Context;

import app.doodle.editor.DoodleEditor;
import digital.homelife.powerdoodle.R;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;

public class BrushButton extends BasePane {
	
	/**
	 * Construct a new {@link BrushButton} instance.
	 */
	public BrushButton(Context context, DoodleEditor app, BasePaneChooser chooser) {
		super(context, app, chooser, 7);
	}

    @Override
    protected String getPropNameForTitle()
    {
        return getResources().getString(R.string.prop_name_brush);
    }
}
