package app.license;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.core.AppController;
import app.ui.dialog2.ChoiceDialog;

/**
 * Dialog shown when the license could not be verified or has not been purchased.
 * It offers to retry or to purchase, or to exit.
 */

public class LicenseDialog extends DialogFragment implements ChoiceDialog {

	public static LicenseDialog newInstance() {
		return new LicenseDialog();
	}
	
	private boolean verified; // true shows the retry variant instead of the purchase variant
	private AppController host;
	private ChoiceListener listener; // transmits selection choice
	private int choice; // choice made
	private boolean choiceMade; // true if choice made

	public void resetChoiceMade() { choiceMade = false; }
	public void setOwner(AppController host) { this.host = host; }
	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public AppController getOwner() { return host; }
	public boolean isVerified() { return verified; }
	@Override
	public int getChoice() { return choice; }
	@Override
	public ChoiceListener getChoiceListener() { return listener; }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setOwner must be called before the dialog is created, or this line throws on a null host.
		AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
		AlertDialog.Builder b2 = null;
		// Both variants report 99 from the positive button, so a listener can only tell Retry from
		// Purchase through isVerified().
		if (verified) {
			b2 = builder.setTitle("License not verified")
			  .setMessage("Temporarily unable to verify license")
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					// The button handlers do not check the listener for null, unlike onDismiss, so
					// setChoiceListener must be called before the dialog is shown.
					public void onClick(DialogInterface dialog, int which) {
						choice = 99;
						choiceMade = true;
						listener.onChoice(LicenseDialog.this, choice);
					}				
				});
		} else {
			b2 = builder.setTitle("App is not licensed")
			  .setMessage("Please purchase now")
			  .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						choice = 99;
						choiceMade = true;
						listener.onChoice(LicenseDialog.this, choice);
					}				
			  });
		}
		// AlertDialog.Builder setters return the same builder, so this Exit button and the icon
		// below apply to either variant.
		b2.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				choice = -1;
				choiceMade = true;
				listener.onChoice(LicenseDialog.this, choice);
			}				
		});
		
		builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
		return builder.create();
	}
	
	/**
	 * Notifies the host and reports an exit choice if no choice was made.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The host is told about every dismissal, whether or not a button was pressed.
		final AppController e = host;
		if (e != null) {
			e.onDialogDismissed();
		}
		ChoiceListener l = listener;
		// choiceMade limits each showing to one report: dismissing after a button press reports
		// nothing more. Call resetChoiceMade before showing this instance again.
		if (l != null && !choiceMade) {
			choiceMade = true;
			l.onChoice(this, -1);
		}
	}

	@Override
	public void setChoiceListener(ChoiceListener listener) {
		this.listener = listener;
	}
}
