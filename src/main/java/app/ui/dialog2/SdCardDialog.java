/*
 * Shows a single alert with a retry button and an exit button. A press records the choice, sets
 * choiceMade and notifies the choice listener if one is set. A dismissal without a press reports
 * NO_CHOICE once through onDismiss. Unlike the licence dialog, this dialog works without an owner
 * or a listener.
 */
package app.ui.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.core.AppController;
import digital.homelife.powerdoodle.R;

/** SD card dialog with a choice listener. */
public class SdCardDialog extends DialogFragment implements ChoiceDialog
{
	private boolean choiceMade;
	private int choice;
	private ChoiceListener choiceListener;
	private AppController owner;

	/** Constructs a new instance. */
	public static SdCardDialog newInstance()
	{
		SdCardDialog dialog = new SdCardDialog();

		return dialog;
	}

	/**
	 * Re-arms the dismiss fallback, so the next dismissal without a button reports NO_CHOICE
	 * again.
	 */
	public void clearChoiceMade()
	{
		choiceMade = false;
	}

	@Override
	public void setChoiceListener(ChoiceListener choiceListener)
	{
		this.choiceListener = choiceListener;
	}

	public void setOwner(AppController owner)
	{
		this.owner = owner;
	}

	public AppController getOwner()
	{
		return owner;
	}

	@Override
	public int getChoice()
	{
		return choice;
	}

	@Override
	public ChoiceListener getChoiceListener()
	{
		return choiceListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The builder takes its context from the owner, or from the host activity when no owner is set.
		AlertDialog.Builder builder = new AlertDialog.Builder(owner != null ? owner.getActivity() : getActivity());

		builder.setTitle(R.string.title_sdcard_not_mounted);
		builder.setMessage(R.string.msg_sdcard_not_mounted);
		builder.setPositiveButton(R.string.btn_label_retry, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				choice = CHOICE_POSITIVE;
				choiceMade = true;
				// The choice is stored even when no listener is set, so getChoice still shows what
				// was pressed.
				if (choiceListener != null)
					choiceListener.onChoice(SdCardDialog.this, CHOICE_POSITIVE);
			}
		});
		builder.setNegativeButton(R.string.btn_label_exit, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				choice = NO_CHOICE;
				choiceMade = true;
				if (choiceListener != null)
					choiceListener.onChoice(SdCardDialog.this, NO_CHOICE);
			}
		});
		builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));

		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);

		// choiceMade makes a button press followed by the usual dismissal report only once.
		if(choiceListener != null && !choiceMade)
		{
			choiceMade = true;
			choiceListener.onChoice(this, NO_CHOICE);
		}
	}
}
