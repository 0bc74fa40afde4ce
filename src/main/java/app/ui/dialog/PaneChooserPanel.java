/*
 * Presents three chooser pages (a StrokePane, a FillPane and a ModeSelectorView) stacked in one
 * container so that only the current one is visible, with a header button that cycles them from
 * primary to secondary to tertiary and back to primary. The outer panel's public methods delegate
 * to the inner ChooserPane. Its currentPane field is the state that decides which page, which
 * header icon and which title are shown. Switching to a page updates visibility, the header icon
 * and the title, and a category above zero is then passed to that page's setSelectedPane. The
 * title is also refreshed whenever the app's task listener reports action 0.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppActivity;
import app.core.BaseLayout;
import app.doodle.editor.ChangeNotifier;
import app.ui.toolbar.BaseDialog;
import app.ui.toolbar.BaseFilterView;
import app.ui.chooser.BasePaneChooser;
import app.ui.chooser.FillPane;
import app.ui.chooser.ModeSelectorView;
import app.ui.chooser.StrokePane;

/**
	PaneChooserPanel:
	Contains the fixed pane chooser.
	<br/>
	@see app.ui.chooser.BasePaneChooser
	<br/>
	@see app.ui.chooser.StrokePane
	<br/>
	@see app.ui.chooser.FillPane
	<br/>
	@see app.ui.chooser.ModeSelectorView
	<p/>
*/
public class PaneChooserPanel extends BaseDialog {
	private final ChooserPane chooser;

	public PaneChooserPanel(Context context, AppActivity activity) {
		super(context, activity, "", 5);
		chooser = new ChooserPane(context, activity);
		setBody(chooser);
	}

	/**
	 * Switches first and selects afterward, because setSelectedPane targets whichever page is
	 * current; the other way round, the category would go to the page that was showing before.
	 */
	public void showTertiaryPane(int category) {
		chooser.showTertiaryPane();
		setSelectedPane(category);
	}

	public void showSecondaryPane(int category) {
		chooser.showSecondaryPane();
		setSelectedPane(category);
	}

	public void showPrimaryPane(int category) {
		chooser.showPrimaryPane();
		setSelectedPane(category);
	}

	/**
	 * Zero or negative categories leave the page's selection unchanged;
	 * ChooserPane.setSelectedPane repeats the same check.
	 */
	public void setSelectedPane(int category) {
		if(category > 0)
			chooser.setSelectedPane(category);
	}

	public boolean isTertiarySelected() {
		return chooser.isTertiarySelected();
	}

	public boolean isSecondarySelected() {
		return chooser.isSecondarySelected();
	}

	public boolean isPrimarySelected() {
		return chooser.isPrimarySelected();
	}

	/**
	 * Runs the same primary, secondary, tertiary cycle that a tap on the header button triggers.
	 */
	public void cyclePane() {
		chooser.cyclePane();
	}

	/**
		ChooserPane:
		Container view that lays out chooser panes.
	*/
	private class ChooserPane extends BaseFilterView implements BaseDialog.ChildViewProvider, BasePaneChooser.OnPaneSelectListener {
		/** First page. */
		private final StrokePane primaryPane;
		/** Second page. */
		private final FillPane secondaryPane;
		/** Third page. */
		private final ModeSelectorView tertiaryPane;
		/** Currently shown pane. */
		private BasePaneChooser currentPane;
		/** Header button. */
		private ChooserButton overlayView;

		/**
		 * Adds all three pages but hides the second and third, so the visible page, currentPane
		 * and the title set below all start on the primary page.
		 */
		ChooserPane(Context context, AppActivity activity) {
			super(context, activity);
			this.primaryPane = new StrokePane(context, app, this);
			this.secondaryPane = new FillPane(context, app, this);
			this.tertiaryPane = new ModeSelectorView(context, app, this);
			this.addView(currentPane = primaryPane);
			this.addView(secondaryPane);
			this.addView(tertiaryPane);
			BaseLayout.hide(secondaryPane);
			BaseLayout.hide(tertiaryPane);
			PaneChooserPanel.this.setTitle(primaryPane.getChooserFullTitle());
			// Keeps the title in step with the current page after editor changes; only action 0
			// triggers a refresh, and every other action is ignored.
			app.getTaskListener().addListener(new ChangeNotifier.EditorListener(){
				@Override
				public void onChange(ChangeNotifier notifier, Object source, int action) {
					if(action == 0)
						ChooserPane.this.refreshTitle();
				}
			});
		}

		/**
		 * Compact sizing applies only when the view is in landscape and the app reports an auto
		 * tablet; both conditions must hold.
		 */
		private boolean useCompactLayout() {
			return this.isLandscape() && app.isAutoTablet();
		}

		/**
		 * Ignores the pane argument and reads currentPane, so the title and its grayed state
		 * follow the page on screen even when another page reports a selection.
		 */
		@Override public void onPaneSelected(BasePaneChooser pane) {
			PaneChooserPanel.this.setTitle(currentPane.getChooserFullTitle());
			PaneChooserPanel.this.setTitleGrayed(!currentPane.isComponentVisible());
		}

		@Override
		public View createIcon(int position) {
			// Builds the header button on the first call and returns that same instance afterward,
			// so later positions get the button created with the first position. The show methods
			// call into this button, so they depend on this method having run first.
			if(overlayView == null) this.overlayView = new ChooserButton(getContext(), activity, position);
			return overlayView;
		}
		
		public void refreshTitle() {
			PaneChooserPanel.this.setTitle(this.currentPane().getChooserFullTitle());
			
			PaneChooserPanel.this.setTitleGrayed(!this.currentPane().isComponentVisible());
		}

		/**
		 * Every page gets the full container bounds, so the pages overlap and visibility alone
		 * decides which one is seen.
		 */
		@Override
		protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
			int w = right - left;
			int h = bottom - top;

			primaryPane.layout(0, 0, w, h);
			secondaryPane.layout(0, 0, w, h);
			tertiaryPane.layout(0, 0, w, h);
		}

		/**
		 * Offered sizes are ignored except for clamping the compact height. At density 2 in
		 * compact mode the width is 784 px and the height is held between 532 and 612, so an
		 * offered 1000 becomes 612 and 400 becomes 532. Otherwise the size is fixed, for example
		 * 604 by 792 px at density 2.
		 */
		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int w = MeasureSpec.getSize(widthSpec);
			int h = MeasureSpec.getSize(heightSpec);
			float scale = getDensity();
			if(useCompactLayout()) {
				w = Math.round(392 * scale);
				int minH = Math.round(266 * scale);
				int maxH = Math.round(306 * scale);
				h = Math.min(maxH, Math.max(minH, h));
			} else {
				w = Math.round(302 * scale);
				h = Math.round(396 * scale);
			}

			// ORing AT_MOST with the size gives the same spec as MeasureSpec.makeMeasureSpec for
			// sizes within range, so each page may measure smaller than the container.
			measureChild(primaryPane, MeasureSpec.AT_MOST | w, MeasureSpec.AT_MOST | h);
			measureChild(secondaryPane, MeasureSpec.AT_MOST | w, MeasureSpec.AT_MOST | h);
			measureChild(tertiaryPane, MeasureSpec.AT_MOST | w, MeasureSpec.AT_MOST | h);

			this.setMeasuredDimension(w, h);
		}

		@Override protected String getLogTag() { return "MC"; }

		/**
			ChooserButton:
			Header button that shows the current pane's icon and cycles the panes on tap.
		*/
		private class ChooserButton extends BaseFilterView {
			private final View primaryButton, secondaryButton, tertiaryButton;
			private final GestureDetector gestureDetector;

			/**
			 * Each page supplies its own icon for the same iconType. The three icons overlap, and
			 * only the primary one starts visible, matching the primary page being current.
			 */
			ChooserButton(Context context, AppActivity activity, int iconType) {
				super(context, activity);
				// A ViewGroup skips onDraw by default, so drawing must be enabled for the pressed
				// background to appear.
				this.setWillNotDraw(false);
				this.primaryButton = primaryPane.createIcon(iconType);
				this.secondaryButton = secondaryPane.createIcon(iconType);
				this.tertiaryButton = tertiaryPane.createIcon(iconType);
				this.addView(primaryButton);
				this.addView(secondaryButton);
				this.addView(tertiaryButton);
				BaseLayout.hide(secondaryButton);
				BaseLayout.hide(tertiaryButton);
				this.gestureDetector = createGestureDetector(context);
			}

			/**
			 * onDown returns true so that the detector keeps receiving the gesture and can report
			 * the tap. The tap then clears the pressed state and advances to the next page.
			 */
			private GestureDetector createGestureDetector(Context context) {
				return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
					@Override
					public boolean onDown(MotionEvent e) {
						setPressed(true);
						invalidate();
						return true;
					}
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						setPressed(false);
						invalidate();
						cyclePane();
						return true;
					}
				});
			}

			/**
			 * While pressed, the button fills with solid black behind the icons; otherwise nothing
			 * is drawn.
			 */
			@Override
			protected void onDraw(Canvas canvas) {
				if(isPressed())
					canvas.drawColor(Color.BLACK);
			}

			/**
			 * Centers an icon-sized square inside the button. For example, a 48 px button with 32
			 * px icons gives an offset of 8 on each side.
			 */
			@Override
			protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
				int d = PaneChooserPanel.this.getHdrIconDim();
				int dx = ((right - left) - d) >> 1;
				int dy = ((bottom - top) - d) >> 1;
				primaryButton.layout(dx, dy, dx + d, dy + d);
				secondaryButton.layout(dx, dy, dx + d, dy + d);
				tertiaryButton.layout(dx, dy, dx + d, dy + d);
			}

			/**
			 * Ignores the parent's specs and always takes a square of the header button size.
			 */
			@Override
			protected void onMeasure(int widthSpec, int heightSpec) {
				int d = PaneChooserPanel.this.getHdrButtonDim();
				this.setMeasuredDimension(d, d);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// The highlight is cleared on release or cancel, and when a second pointer goes
				// down or up, so a multi-finger touch does not leave it lit. The event still goes
				// to the detector afterward.
				int action = event.getActionMasked();
				if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ||
						action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
					setPressed(false);
					invalidate();
				}

				// Exceptions thrown by the detector are swallowed, and every event is reported as
				// consumed whether or not the detector acted on it.
				try {
					gestureDetector.onTouchEvent(event);
				} catch(Exception e) {
					// Gesture detector failures are ignored
				}
				return true;
			}

			@Override protected String getLogTag() { return "MB"; }

			/**
			 * Each show method makes exactly one icon visible; the matching ChooserPane switch
			 * method calls it.
			 */
			void showTertiaryState() {
				BaseLayout.hide(primaryButton);
				BaseLayout.hide(secondaryButton);
				BaseLayout.show(tertiaryButton);
				invalidate();
			}

			void showSecondaryState() {
				BaseLayout.hide(primaryButton);
				BaseLayout.show(secondaryButton);
				BaseLayout.hide(tertiaryButton);
				invalidate();
			}

			void showPrimaryState() {
				BaseLayout.show(primaryButton);
				BaseLayout.hide(secondaryButton);
				BaseLayout.hide(tertiaryButton);
				invalidate();
			}
		}

		BasePaneChooser currentPane() {
			return currentPane;
		}

		boolean isTertiarySelected() {
			return currentPane == tertiaryPane;
		}

		void setSelectedPane(int category) {
			if(category > 0) currentPane().setSelectedPane(category);
		}

		boolean isSecondarySelected() {
			return currentPane == secondaryPane;
		}

		boolean isPrimarySelected() {
			return currentPane == primaryPane;
		}

		/**
		 * Does nothing when the tertiary page is already current, so repeated calls leave the
		 * title and the header untouched.
		 */
		void showTertiaryPane() {
			if(currentPane != this.tertiaryPane) {
				currentPane = this.tertiaryPane;
				BaseLayout.hide(primaryPane);
				BaseLayout.hide(secondaryPane);
				BaseLayout.show(tertiaryPane);
				this.overlayView.showTertiaryState();
				PaneChooserPanel.this.setTitle(tertiaryPane.getChooserFullTitle());
				PaneChooserPanel.this.setTitleGrayed(!tertiaryPane.isComponentVisible());
				invalidate();
			}
		}

		void showSecondaryPane() {
			if(currentPane != this.secondaryPane) {
				currentPane = this.secondaryPane;
				BaseLayout.hide(primaryPane);
				BaseLayout.show(secondaryPane);
				BaseLayout.hide(tertiaryPane);
				this.overlayView.showSecondaryState();
				PaneChooserPanel.this.setTitle(secondaryPane.getChooserFullTitle());
				PaneChooserPanel.this.setTitleGrayed(!secondaryPane.isComponentVisible());
				invalidate();
			}
		}

		/**
		 * Advances the pages in a fixed cycle; any current page other than the first two falls
		 * through to the primary page.
		 */
		void cyclePane() {
			if(this.currentPane == this.primaryPane)
				this.showSecondaryPane();
			else if(this.currentPane == this.secondaryPane)
				this.showTertiaryPane();
			else
				this.showPrimaryPane();
		}

		void showPrimaryPane() {
			if(currentPane != this.primaryPane) {
				currentPane = this.primaryPane;
				BaseLayout.show(primaryPane);
				BaseLayout.hide(secondaryPane);
				BaseLayout.hide(tertiaryPane);
				this.overlayView.showPrimaryState();
				PaneChooserPanel.this.setTitle(primaryPane.getChooserFullTitle());
				PaneChooserPanel.this.setTitleGrayed(!primaryPane.isComponentVisible());
				invalidate();
			}
		}
	}
}
