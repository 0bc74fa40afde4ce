/*
 * Builds a BaseDialog body with one full-width button per ListItem stacked from the top and a
 * Cancel/Accept pair in a fixed-height strip at the bottom. Each item button stores its index in
 * choice and passes it to the listener. Cancel reports -1 and Accept reports 99, and choice starts
 * at -1. The inner ListButtonsLayout measures every button, sizes itself to the widest row and the
 * sum of the rows, and places the pair in the last heightPx pixels.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AppActivity;
import app.ui.toolbar.ActionButton;
import app.ui.toolbar.BaseDialog;
import app.ui.dialog2.ChoiceDialog;
import app.ui.toolbar.ListItem;
import digital.homelife.powerdoodle.R;

public class ListDialogView
extends BaseDialog
implements ChoiceDialog {
    private static final int HEIGHT_DP=48;
    private static final int BACKGROUND_GREY=0xFF808080;
    private static final int TEXT_SIZE_DP=18;
    private final List<ListItem> items;
    private final String cancelText;
    private final String acceptText;
    private final int heightPx;
    private int choice;
    private ChoiceListener choiceListener;

    private static final boolean isEmpty(String s) {
        return (s==null||s.length()==0);
    }

    public ListDialogView(
        Context context,
        AppActivity host,
        String title,
        List<ListItem> items,
        String cancelText,
        String acceptText,
        int maxHeightRows
    ) {
        super(context,host,title,maxHeightRows);
        this.choice=-1;
        // A null list is replaced by an empty one, so the layout always has a list to size and
        // loop over, and in that case no item buttons are made.
        if (items==null) {
            this.items=Collections.emptyList();
        }
        else {
            this.items=items;
        }
        this.cancelText=cancelText;
        this.acceptText=acceptText;
        ListButtonsLayout buttons=new ListButtonsLayout(context);
        this.setBody(buttons);
        // Floored, so a factor of 2 gives 96px. onMeasure adds this as the bottom strip, and
        // onLayout places the Cancel and Accept pair inside it.
        this.heightPx=(int)Math.floor(this.getDensity()*HEIGHT_DP);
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

    private class ListButtonsLayout
    extends ViewGroup {
        private static final int SIDE_PADDING_DP=10;
        private static final int DIVIDER_DP=1;
        private static final int BUTTON_PADDING_DP=10;
        private static final int GAP_DP=10;
        private static final int SPACING_DP=8;
        final ActionButton cancelButton;
        final ActionButton acceptButton;
        final List<Button> buttons;

        public ListButtonsLayout(Context context) {
            super(context);
            this.setBackgroundColor(BACKGROUND_GREY);
            // Only item buttons go into this list. onLayout and onMeasure iterate it, so the
            // Cancel and Accept buttons, added later, are handled on their own.
            this.buttons=new ArrayList<Button>(ListDialogView.this.items.size());
            this.getResources().getDisplayMetrics();
            float dpiFactor=getDensity();
            int spacing=Math.round(dpiFactor*SPACING_DP);
            for (int i=0,n=ListDialogView.this.items.size();
                    i<n; ++i) {
                ListItem item=ListDialogView.this.items.get(i);
                Button btn=new Button(context);
                btn.setText(item.getText());
                btn.setTextSize(scaleValue(TEXT_SIZE_DP));
                btn.setTextColor(0xFFFFFFFF);
                btn.setBackgroundResource(R.drawable
                    .std_2state_btn);
                btn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
                Drawable img=item.getIcon();
                if (img!=null) {
                    Rect bounds=img.getBounds();
                    // A drawable with empty bounds but a positive intrinsic size is given bounds
                    // of that size, because setCompoundDrawables draws with the bounds as they
                    // stand. A drawable with no intrinsic size keeps its bounds.
                    if ((bounds.width()<=0||bounds.height()<=0)&&
                        (img.getIntrinsicWidth()>0||img.getIntrinsicHeight()>0)) {
                        img.setBounds(0,0,img.getIntrinsicWidth(),
                            img.getIntrinsicHeight());
                    }
                    btn.setCompoundDrawables(img,null,null,null);
                    btn.setCompoundDrawablePadding(spacing);
                }
                // The loop index is copied to a final local so that each click handler reports the
                // index of its own item.
                final int index=i;
                btn.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        choice=index;
                        if (choiceListener!=null) {
                            choiceListener.onChoice(ListDialogView.this,index);
                        }
                    }
                });
                this.buttons.add(btn);
                this.addView(btn);
            }
            this.cancelButton=this.createButton(context,
                (cancelText==null)?"Cancel":cancelText);
            this.acceptButton=this.createButton(context,
                (acceptText==null)?"Accept":acceptText);
            this.addView(this.cancelButton);
            this.addView(this.acceptButton);
            this.cancelButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    choice=-1;
                    if (choiceListener!=null) {
                        choiceListener.onChoice(ListDialogView.this,-1);
                    }
                }
            });
            // 99 is reported as the choice of the accept button
            this.acceptButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    choice=99;
                    if (choiceListener!=null) {
                        choiceListener.onChoice(ListDialogView.this,99);
                    }
                }
            });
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
            this.getResources().getDisplayMetrics();
            float dpiFactor=getDensity();
            Math.round(SIDE_PADDING_DP*dpiFactor);
            int divider=Math.round(dpiFactor*DIVIDER_DP);
            int width=r-l;
            int height=b-t;
            // Items are stacked from just below a top divider, each followed by a divider-sized
            // gap. With factor 2 and rows 96px high, three items occupy 2 to 98, 100 to 196 and
            // 198 to 294.
            int y=divider;
            for (Button btn: this.buttons) {
                int btnHeight=btn.getMeasuredHeight();
                btn.layout(0,y,width,y+btnHeight);
                y+=btnHeight+divider;
            }
            // The pair fills the last heightPx pixels, so with the measured height of 392 from
            // onMeasure in that example it starts at 296. Cancel ends one density unit short of
            // the midpoint, so the background shows between the two buttons.
            int btnsTop=height-heightPx;
            int halfBtnWidth=width/2;
            this.cancelButton.layout(0,btnsTop,
                halfBtnWidth-Math.round(dpiFactor),height);
            this.acceptButton.layout(halfBtnWidth,btnsTop,width,height);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            float dpiFactor=getDensity();
            int k=ListDialogView.this.items.size();
            int maxWidth=0;
            int maxHeight=0;
            for (Button btn: this.buttons) {
                // Item buttons get the parent's specs unchanged, so each is measured against the
                // full available width and height.
                this.measureChild(btn,widthSpec,heightSpec);
                maxWidth=Math.max(maxWidth,btn.getMeasuredWidth());
                maxHeight=Math.max(maxHeight,btn.getMeasuredHeight());
            }
            int divider=Math.round(dpiFactor*DIVIDER_DP);
            this.measureChild(this.cancelButton,widthSpec,heightSpec);
            this.measureChild(this.acceptButton,widthSpec,heightSpec);
            int btnWidth=2*Math.max(this.cancelButton.getMeasuredWidth(),
                    this.acceptButton.getMeasuredWidth())+
                Math.round(BUTTON_PADDING_DP*dpiFactor);
            int sidePadding=Math.round(SIDE_PADDING_DP*dpiFactor);

            // Width is the wider of the widest item and twice the wider bottom button plus
            // padding, plus both side margins. With factor 2, a widest item of 250 and bottom
            // buttons of 90 and 110, this gives max(250, 220+20)+40=290. Height is k rows of the
            // tallest item, k+1 dividers and the strip: 3*96+4*2+96=392.
            this.setMeasuredDimension(
                Math.max(maxWidth,btnWidth)+2*sidePadding,
                k*maxHeight+(k+1)*divider+heightPx);
        }
    }

}
