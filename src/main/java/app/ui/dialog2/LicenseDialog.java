/*
 * Shows a licence alert in one of two forms, picked by the notVerified flag when the dialog is
 * created: retry or exit, or purchase or exit. Each button records the choice, sets choiceMade and
 * calls the choice listener directly. If the dialog is dismissed without a button, onDismiss
 * reports NO_CHOICE instead. setOwner, and setChoiceListener if buttons are to be handled, must
 * come before the dialog is created, because onCreateDialog uses owner.getActivity() and the
 * button handlers call the listener without a null check.
 */
package app.ui.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.core.AppController;
import digital.homelife.powerdoodle.R;

/** License dialog with a choice listener. */
public class LicenseDialog extends DialogFragment
	implements ChoiceDialog
{
	private AppController owner;
	private boolean choiceMade;
	private int choice;
	private ChoiceListener choiceListener;
	/**
	 * Read only in onCreateDialog, so changing it later does not alter a dialog already built.
	 */
	private boolean notVerified;

	/** Constructs a new instance. */
	public static LicenseDialog newInstance()
	{
		LicenseDialog dialog = new LicenseDialog();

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

	public void setNotVerified(boolean notVerified)
	{
		this.notVerified = notVerified;
	}

	public AppController getOwner()
	{
		return owner;
	}

	public boolean isNotVerified()
	{
		return notVerified;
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
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());

		// Both branches give the positive button CHOICE_POSITIVE and the exit button NO_CHOICE;
		// only the texts differ.
		if(notVerified)
		{
			builder.setTitle(R.string.title_lic_not_verif);
			builder.setMessage(R.string.msg_lic_not_verif);
			builder.setPositiveButton(R.string.btn_lic_retry, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					choice = CHOICE_POSITIVE;
					choiceMade = true;
					choiceListener.onChoice(LicenseDialog.this, CHOICE_POSITIVE);
				}
			});
			builder.setNegativeButton(R.string.btn_lic_exit, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					choice = NO_CHOICE;
					choiceMade = true;
					choiceListener.onChoice(LicenseDialog.this, NO_CHOICE);
				}
			});
		}
		else
		{
			builder.setTitle(R.string.title_lic_not_licensed);
			builder.setMessage(R.string.msg_lic_not_licensed);
			builder.setPositiveButton(R.string.btn_lic_purchase, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					choice = CHOICE_POSITIVE;
					choiceMade = true;
					choiceListener.onChoice(LicenseDialog.this, CHOICE_POSITIVE);
				}
			});
			builder.setNegativeButton(R.string.btn_lic_exit, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					choice = NO_CHOICE;
					choiceMade = true;
					choiceListener.onChoice(LicenseDialog.this, NO_CHOICE);
				}
			});
		}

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
