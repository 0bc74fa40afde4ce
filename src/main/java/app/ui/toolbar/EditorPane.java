/*
 * The panel is pinned to the pane's top-left corner and keeps its canvas size whatever size the
 * pane has, so it can run past the pane's edges or leave black space beside it.
 */
package app.ui.toolbar;

import android.content.Context;
import android.view.ViewGroup;
import app.doodle.editor.DoodleEditor;
import app.ui.dialog.SketchPanel;

// Holds a SketchPanel and gives it a fixed canvas size chosen by
// orientation: a tall canvas in portrait, a wide canvas in landscape.

public class EditorPane extends ViewGroup
{
    final SketchPanel content;
    
    public EditorPane(Context context, DoodleEditor editor, SketchPanel content)
    {
        super(context);
        
        this.content = content;
        
        setBackgroundColor(0xFF000000);
        addView(content);
    }
    
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int w = r - l;
        int h = b - t;
        
        int cw;
        int ch;
        
        // Square panes use the portrait size; e.g. a 1080×1080 pane places the panel at 0,0 as
        // 800×1216, running past the bottom.
        if (w <= h)
        {
            cw = 800;
            ch = 1216;
        }
        else
        {
            cw = 1280;
            ch = 736;
        }
        
        content.layout(0, 0, cw, ch);
    }

    
    @Override
    protected void onMeasure(int w, int h)
    {
        // The pane takes its own size from the parent's specs before the panel is measured.
        super.onMeasure(w, h);
        
        w = MeasureSpec.getSize(w);
        h = MeasureSpec.getSize(h);

        if (w <= h)
            measureChild(content, MeasureSpec.AT_MOST | 800, MeasureSpec.AT_MOST | 1216);
        else
            measureChild(content, MeasureSpec.AT_MOST | 1280, MeasureSpec.AT_MOST | 738);
    }
    
}
