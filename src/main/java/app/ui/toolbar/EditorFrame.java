package app.ui.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.core.AppActivity;
import app.menu.LifecycleHandler;
import app.menu.Menu;
import app.menu.MenuItem;
import app.menu.MenuPopup;
import digital.homelife.powerdoodle.R;

/**
 * The editor screen: the activity bar on top and the pane manager below it. In edit fullscreen the
 * bar is hidden and the panes take the whole frame.
 */
public class EditorFrame extends BaseFilterView {
    /**
     * Bar height in dp; getBarHeight converts it with the screen density, so at density 2 the bar
     * is 96 pixels tall.
     */
    static final int BAR_SIZE_DP = 48;

    /**
     * The actions each pane's listener handles, by pane id: the editor saves (0), goes full screen
     * (2), goes back or discards (5) and opens the gallery (3) or help (4); the gallery shows the
     * list (10) or grid (11), opens the drawing in the editor (12), shares (13), deletes (14),
     * exports (15) and exports the notes (16). The help pane has none.
     */
    static final int[][] PANE_ACTIONS = {
        { 0, 2, 5, 3, 4 },
        { 10, 11, 12, 13, 14, 15, 16 },
        { },
    };
    /**
     * Each row and column matches PANE_ACTIONS: ACTION_LABELS[p][i] labels action
     * PANE_ACTIONS[p][i]. The constructor indexes this table with the lengths of PANE_ACTIONS, so
     * a shorter row here throws and a reordered row mislabels the buttons.
     */
    static final int[][] ACTION_LABELS = {
        { R.string.act_btn_save, R.string.act_btn_full_screen, R.string.act_btn_discard,
            R.string.act_btn_gallery, R.string.act_btn_help },
        { R.string.act_btn_list, R.string.act_btn_grid, R.string.act_btn_edit, R.string.btn_share,
            R.string.act_btn_delete, R.string.btn_export, R.string.act_btn_notes },
        { },
    };

    /**
     * The bar above the panes: a text button for each action of the active pane's toolbar, greyed
     * while the action or the whole toolbar is disabled. A tap selects the action. The last button
     * opens the app's menu.
     */
    public class ActivityBar extends BaseFilterView {
        /**
         * One row of buttons per pane. Every row is added as children, and refresh hides all but
         * the active pane's row.
         */
        private final TextView[][] buttons = new TextView[PANE_ACTIONS.length][];

        ActivityBar(Context context, AppActivity activity) {
            super(context, activity);
            setBackgroundColor(0xFF303030);
            // One runnable serves every pane's toolbar, so a change in any toolbar refreshes the
            // whole bar, including the hidden rows.
            final Runnable refresher = new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            };
            final int pad = Math.round(12 * getDensity());
            for (int pane = 0; pane < PANE_ACTIONS.length; ++pane) {
                final ToolbarState toolbar = app.getToolbar(pane);
                // A pane without a toolbar gets no listener. Its buttons are still created, and
                // refresh keeps them disabled.
                if (toolbar != null) {
                    toolbar.setChangeListener(refresher);
                }
                buttons[pane] = new TextView[PANE_ACTIONS[pane].length];
                for (int i = 0; i < buttons[pane].length; ++i) {
                    // Copied into finals so the click listener can use them after the loop moves
                    // on.
                    final int paneId = pane;
                    final int id = PANE_ACTIONS[pane][i];
                    final TextView button = new TextView(context);
                    button.setText(ACTION_LABELS[pane][i]);
                    button.setGravity(Gravity.CENTER);
                    button.setPadding(pad, 0, pad, 0);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The framework sends no clicks to a disabled view, so this runs only
                            // for a button that refresh last found enabled, with a toolbar
                            // present.
                            app.getToolbar(paneId).getAction(id).select();
                        }
                    });
                    buttons[pane][i] = button;
                    addView(button);
                }
            }
            // Added after every pane button, so onLayout always places it to the right of the
            // visible row. refresh never greys or hides it.
            final TextView menuButton = new TextView(context);
            menuButton.setText(R.string.act_btn_menu);
            menuButton.setGravity(Gravity.CENTER);
            menuButton.setPadding(pad, 0, pad, 0);
            menuButton.setTextColor(0xFFFFFFFF);
            menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            });
            addView(menuButton);
            // Sets the enabled state and visibility of every button before the first measure.
            refresh();
        }

        /** The app's menu below the button: the settings screen and the love dialog. **/
        private void showMenu(View anchor) {
            // A new menu and popup are built on every tap; nothing is kept between taps.
            final Menu menu = new Menu(getContext(), getAppActivity());
            final MenuPopup popup = new MenuPopup(menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Closing the menu also dismisses the popup that holds it.
            menu.setLifecycleHandler(new LifecycleHandler() {
                @Override
                public void onDismiss() {
                    popup.dismiss();
                }
            });
            final MenuItem.ItemClickListener listener = new MenuItem.ItemClickListener() {
                @Override
                public void onItemClick(MenuItem item) {
                    // The item id is the index into titles below: 0 opens the settings, and any
                    // other id shows the love dialog.
                    if (item.getItemId() == 0) {
                        app.openSettings();
                    } else {
                        app.showLoveDialog();
                    }
                }
            };
            final int[] titles = { R.string.settings_title, R.string.love_title };
            for (int i = 0; i < titles.length; ++i) {
                final MenuItem item = new MenuItem(i);
                item.setTitleRes(titles[i]);
                item.setListener(listener);
                menu.addItem(item);
            }
            popup.setOutsideTouchable(true);
            popup.showAsDropDown(anchor);
        }

        @Override
        protected String getLogTag() {
            return "ActivityBar";
        }

        /** Unknown pane ids (and the time before the panes exist) show the editor's actions. **/
        private int getActivePaneId() {
            // The outer constructor builds this bar before it assigns multiPane, and the bar's
            // constructor calls refresh, so multiPane is null on that first pass.
            final int id = (multiPane == null) ? 0 : multiPane.getActivePaneId();
            return (id >= 0 && id < PANE_ACTIONS.length) ? id : 0;
        }

        /** Shows the active pane's buttons, each greyed unless its action and toolbar are enabled. **/
        @Override
        public void refresh() {
            final int active = getActivePaneId();
            for (int pane = 0; pane < buttons.length; ++pane) {
                final ToolbarState toolbar = app.getToolbar(pane);
                for (int i = 0; i < buttons[pane].length; ++i) {
                    final TextView button = buttons[pane][i];
                    // Short-circuit order matters: getAction is called only once the toolbar
                    // exists and is enabled.
                    final boolean enabled = toolbar != null && toolbar.isEnabled()
                            && toolbar.getAction(PANE_ACTIONS[pane][i]).isEnabled();
                    button.setEnabled(enabled);
                    button.setTextColor(enabled ? 0xFFFFFFFF : 0xFF808080);
                    button.setVisibility((pane == active) ? VISIBLE : GONE);
                }
            }
            // Visibility changes alter the total width of the shown buttons, so the bar is
            // measured again.
            requestLayout();
            super.refresh();
        }

        public void show() {
            BaseFilterView.show(this);
            // The frame decides whether the bar gets a height at all, so the frame lays out again,
            // not just the bar.
            EditorFrame.this.requestLayout();
        }

        public void hide() {
            BaseFilterView.hide(this);
            EditorFrame.this.requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Children get the bar's full height and their natural width.
            final int hs = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
            final int ws = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int total = 0;
            int texts = 0;
            int shown = 0;
            for (int i = 0, n = getChildCount(); i < n; ++i) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(ws, hs);
                    total += child.getMeasuredWidth();
                    texts += child.getMeasuredWidth() - child.getPaddingLeft() - child.getPaddingRight();
                    shown++;
                }
            }
            // Buttons that don't fit give up some of their padding, so the menu stays on screen.
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            if (total > width) {
                // Shared evenly between both sides of every shown child. Text widths of 320 in a
                // 400-wide bar with 4 shown buttons give (400 - 320) / 8 = 10 pixels each side.
                // Text wider than the bar gives 0. shown is at least 1 here because total exceeds
                // width.
                final int pad = Math.max(0, (width - texts) / (2 * shown));
                for (int i = 0, n = getChildCount(); i < n; ++i) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        child.setPadding(pad, 0, pad, 0);
                        child.measure(ws, hs);
                    }
                }
            }
            // The bar takes exactly the size it is offered, whatever its buttons add up to.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        /** The buttons stand side by side from the left. **/
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = 0;
            for (int i = 0, n = getChildCount(); i < n; ++i) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    // No wrapping: shown children stand edge to edge at full bar height, and
                    // anything past the right edge is laid out outside the bar.
                    child.layout(x, 0, x + child.getMeasuredWidth(), b - t);
                    x += child.getMeasuredWidth();
                }
            }
        }
    }

    private final ActivityBar activityBar;
    private final PaneManager multiPane;

    public EditorFrame(Context context, AppActivity activity) {
        super(context, activity);
        activityBar = new ActivityBar(context, activity);
        // The bar is added before the panes, so it is child 0.
        addView(activityBar);
        multiPane = new PaneManager(context, activity);
        addView(multiPane);
    }

    @Override
    protected String getLogTag() {
        return "EditorFrame";
    }

    public ActivityBar getActivityBar() {
        return activityBar;
    }

    public PaneManager getMultiPane() {
        return multiPane;
    }

    public void setEditFullscreen(boolean fullscreen) {
        // The edit view is switched first. show and hide then request a layout of this frame,
        // which recomputes the bar height.
        multiPane.getEditView().setEditFullscreen(fullscreen);
        if (fullscreen) {
            activityBar.hide();
        } else {
            activityBar.show();
        }
    }

    public void destroy() {
        // The panes are destroyed while they are still attached, then every child is removed.
        multiPane.destroy();
        removeAllViews();
    }

    private int getBarHeight() {
        // Zero while the bar is hidden, which gives the panes the whole height.
        return isVisible(activityBar) ? Math.round(BAR_SIZE_DP * getDensity()) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        final int bar = getBarHeight();
        final int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        if (bar > 0) {
            // A hidden bar is not measured at all.
            activityBar.measure(ws, MeasureSpec.makeMeasureSpec(bar, MeasureSpec.EXACTLY));
        }
        // The panes get the height left below the bar, never less than 0.
        multiPane.measure(ws, MeasureSpec.makeMeasureSpec(Math.max(0, h - bar), MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int bar = getBarHeight();
        if (bar > 0) {
            activityBar.layout(0, 0, r - l, bar);
        }
        // The panes start just below the bar, or at the top when the bar is hidden.
        multiPane.layout(0, bar, r - l, b - t);
    }
}
