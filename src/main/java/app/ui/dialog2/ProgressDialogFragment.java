/*
 * Shows a spinner progress dialog whose title is stored in the fragment's arguments, so the
 * fragment can rebuild the dialog from them. When the dialog is dismissed, the host activity is
 * told through onDialogDismissed.
 */
package app.ui.dialog2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.core.AppActivity;

/** DialogFragment-based progress dialog. */
public class ProgressDialogFragment extends DialogFragment
{
	/** Constructs a new instance. */
	public static ProgressDialogFragment newInstance(String title)
	{
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle arguments = new Bundle();

		arguments.putString("title", title);
		fragment.setArguments(arguments);

		return fragment;
	}

	public AppActivity getAppActivity()
	{
		// The host activity must be an AppActivity, or the cast throws; the result is null while
		// the fragment is detached.
		return (AppActivity) getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle arguments = getArguments();
		String title = arguments.getString("title");
		ProgressDialog dialog = new ProgressDialog(getActivity());

		dialog.setTitle(title);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		final AppActivity host = getAppActivity();

		// A dismissal that arrives while no activity is attached is not reported.
		if(host != null)
			host.onDialogDismissed();
	}
}
