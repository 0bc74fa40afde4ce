package app.ui.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.doodle.editor.DoodleEditor;

/**
 * Body of the "choose canvas" dialog: one button per canvas size, in rows of three. A button
 * passes its index to Editor.createSketch, which makes the sketch; the last one starts from an
 * image.
 */
public class CanvasChooser extends BaseFilterView {
    private static final int COLUMNS = 3;
    private static final int TEXT_SIZE = 16;
    private static final int BUTTON_WIDTH = 120;
    private static final int BUTTON_HEIGHT = 56;
    private static final int PADDING = 6;

    // Indexed by the value createSketch takes.
    private static final String[] LABELS = {
        "720 x 1280", "768 x 1024", "1024 x 1024",
        "1024 x 768", "1280 x 720", "1024 x 512",
        "1500 x 500", "851 x 315", "From image"
    };

    private final Editor editor;
    private final ActionButton[] buttons;
    private final int buttonWidth, buttonHeight, padding;

    public CanvasChooser(Context context, DoodleEditor app, Editor editor) {
        super(context, app.getActivity());
        this.editor = editor;

        float density = getDensity();
        // Sizes in px: at density 2 the buttons are 240 x 112 with 12 of padding.
        buttonWidth = Math.round(BUTTON_WIDTH * density);
        buttonHeight = Math.round(BUTTON_HEIGHT * density);
        padding = Math.round(PADDING * density);

        buttons = new ActionButton[LABELS.length];
        for (int i = 0; i < LABELS.length; ++i) {
            TextView label = new TextView(context);
            label.setTextSize(TEXT_SIZE);
            label.setTextColor(0XFFE0E0E0);
            label.setText(LABELS[i]);
            ActionButton button = new ActionButton(context, label);
            button.setBackgroundColor(0XFF505050);
            // A copy of the index for each click listener, since the loop counter cannot be
            // captured.
            final int size = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CanvasChooser.this.editor.createSketch(size);
                }
            });
            buttons[i] = button;
            addView(button);
        }
        setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
        for (ActionButton button : buttons) {
            button.measure(wSpec, hSpec);
        }
        // Rows are rounded up: 9 buttons in 3 columns make 3 rows.
        int rows = (buttons.length + COLUMNS - 1) / COLUMNS;
        // Padding before each column and one more after the last: at density 2 this is 3 x (240 +
        // 12) + 12 = 768 px wide.
        setMeasuredDimension(COLUMNS * (buttonWidth + padding) + padding,
            rows * (buttonHeight + padding) + padding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < buttons.length; ++i) {
            // Example: button 4 is in column 1 and row 1, at x = 12 + 252 = 264 at density 2.
            int x = padding + (i % COLUMNS) * (buttonWidth + padding);
            int y = padding + (i / COLUMNS) * (buttonHeight + padding);
            buttons[i].layout(x, y, x + buttonWidth, y + buttonHeight);
        }
    }

    @Override
    protected String getLogTag() {
        return "CC";
    }
}
