/*
 * Builds a two-button body for BaseDialog. Each button records 0 or 1 in choice and passes the
 * same value to the listener; choice stays -1 until a press. The inner ChoiceButtonsLayout
 * measures both buttons and sizes itself to fit the wider one twice plus padding. It splits its
 * width into two halves with a thin strip of the grey background between them. The label fields
 * are set before the layout is built because its constructor reads them.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppActivity;
import app.ui.toolbar.ActionButton;
import app.ui.toolbar.BaseDialog;
import app.ui.dialog2.ChoiceDialog;
import digital.homelife.powerdoodle.R;

public class ChoiceDialogView
extends BaseDialog
implements ChoiceDialog {
    private static final int HEIGHT_DP=60;
    private static final int TEXT_SIZE_DP=20;
    private static final int BACKGROUND_GREY=0xFFA0A0A0;
    private final String firstChoice;
    private final String secondChoice;
    private final int heightPx;
    private int choice;
    private ChoiceListener choiceListener;

    public ChoiceDialogView(
        Context context,
        AppActivity host,
        String title,
        String choice1,
        String choice2,
        int fullRows
    ) {
        super(context, host, title, fullRows);
        this.choice=-1;
        this.firstChoice=choice1;
        this.secondChoice=choice2;
        this.setBackgroundColor(0xFF606060);
        ChoiceButtonsLayout buttons=new ChoiceButtonsLayout(context);
        this.setBody(buttons);
        // Floored to whole pixels, so a factor of 1.5 gives 90 and 2.0 gives 120. This height plus
        // the top divider becomes the measured height of the button layout.
        heightPx=(int)Math.floor(this.getDensity()*HEIGHT_DP);
    }

    @Override
    public int getChoice() {
        return this.choice;
    }

    @Override
    public ChoiceListener getChoiceListener() {
        return this.choiceListener;
    }

    @Override
    public void setChoiceListener(ChoiceListener l) {
        this.choiceListener=l;
    }

    private class ChoiceButtonsLayout
    extends ViewGroup {
        private static final int SIDE_PADDING_DP=16;
        private static final int PADDING_DP=10;
        private static final int DIVIDER_DP=1;
        final ActionButton firstButton;
        final ActionButton secondButton;

        public ChoiceButtonsLayout(Context context) {
            super(context);
            this.setBackgroundColor(BACKGROUND_GREY);
            // A null label is shown as the literal text NULL.
            this.firstButton=this.createButton(
                context,(firstChoice==null)?"NULL":firstChoice);
            this.secondButton=this.createButton(
                context,(secondChoice==null)?"NULL":secondChoice);
            this.firstButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // choice is updated before the listener runs, so a listener that calls
                    // getChoice inside onChoice already sees 0.
                    choice=0;
                    if (choiceListener!=null) {
                        choiceListener.onChoice(ChoiceDialogView.this,0);
                    }
                }
            });
            this.secondButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    choice=1;
                    if (choiceListener!=null) {
                        choiceListener.onChoice(ChoiceDialogView.this,1);
                    }
                }
            });
            this.addView(this.firstButton);
            this.addView(this.secondButton);
        }

        private ActionButton createButton(Context context,String text) {
            TextView btnText=new TextView(context);
            btnText.setText(text);
            btnText.setTextSize(scaleValue(TEXT_SIZE_DP));
            btnText.setTextColor(0xFFFFFFFF);
            btnText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
            ActionButton btn=new ActionButton(context,btnText);
            btn.setBackgroundResource(R.drawable
                .std_2state_btn);
            return btn;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width=r-l;
            int height=b-t;
            this.getResources().getDisplayMetrics();
            float dpiFactor=getDensity();
            int divider=Math.round(dpiFactor*DIVIDER_DP);
            // The first button ends one density unit left of the midpoint and the second starts
            // exactly at the midpoint. With width 400 and factor 2, the first spans 0 to 198 and
            // the second 200 to 400, leaving a 2px gap. Both start below a top divider of
            // round(factor) pixels, so the background shows as a line above and between them.
            int firstBtnRight=(width/2)-Math.round(dpiFactor);
            int secondBtnLeft=firstBtnRight+Math.round(dpiFactor);

            firstButton.layout(0,divider,firstBtnRight,height);
            secondButton.layout(secondBtnLeft,divider,width,height);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width=View.MeasureSpec.getSize(widthSpec);
            int height=View.MeasureSpec.getSize(heightSpec);
            float dpiFactor=getDensity();
            // OR-ing a size with AT_MOST builds the same spec as makeMeasureSpec(size, AT_MOST).
            // Each button may take up to the full incoming width and height but may report less.
            this.measureChild(this.firstButton,
                width|MeasureSpec.AT_MOST,
                height|MeasureSpec.AT_MOST);
            this.measureChild(this.secondButton,
                width|MeasureSpec.AT_MOST,
                height|MeasureSpec.AT_MOST);
            int divider=Math.round(dpiFactor*DIVIDER_DP);
            int btnWidth=Math.round(dpiFactor*PADDING_DP)+
                2*Math.max(this.firstButton.getMeasuredWidth(),
                    this.secondButton.getMeasuredWidth());
            int sidePadding=Math.round(SIDE_PADDING_DP*dpiFactor);

            // Width is the larger of 150 density units and twice the wider button plus padding and
            // both side margins. With factor 2 and buttons of 100 and 80px, 20+200+64=284, which
            // loses to 300. Height is the divider plus heightPx, for example 2+120=122.
            this.setMeasuredDimension(
                Math.max(Math.round(150*dpiFactor),btnWidth+2*sidePadding),
                divider+heightPx);
        }
    }

}
