package app.ui.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.core.AppActivity;
import digital.homelife.powerdoodle.R;

/** Statistics consent dialog with a dismiss callback. */
public class StatsConsentDialog extends DialogFragment
{
	/**
	 * Makes the callback fire at most once, whether the dialog closes through the button or
	 * through onDismiss.
	 */
	private boolean dismissed;
	private DismissCallback dismissCallback;

	/** Called once when the dialog is confirmed or dismissed. */
	public interface DismissCallback
	{
		void onDismissed();
	}

	/** Constructs a new instance. */
	public static StatsConsentDialog newInstance()
	{
		StatsConsentDialog fragment = new StatsConsentDialog();

		return fragment;
	}

	public AppActivity getAppActivity()
	{
		return (AppActivity) getActivity();
	}

	/** Sets the dismiss callback. */
	public void setDismissCallback(DismissCallback dismissCallback)
	{
		this.dismissCallback = dismissCallback;
	}

	/** Returns the dismiss callback (or null). */
	public DismissCallback getDismissCallback()
	{
		return dismissCallback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AppActivity host = getAppActivity();
		String appName = host.getAppConfig().getAppName();

		builder.setTitle("Help Improve " + appName + "!");

		String message = "To help improve future versions, " + appName +
			" collects anonymous usage statistics and uploads them" +
			" periodically when a WiFi connection is available." +
			" The statistics contain no personally-identifiable information," +
			" and are used only in aggregate form." +
			" However, if you would rather not participate," +
			" you may disable collection on the " +
			" Preferences page, accessible from " +
			appName + "'s menu.";
		builder.setMessage(message);

		int btn_anly_ok = R.string.btn_anly_ok;

		builder.setNeutralButton(btn_anly_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// Set before the callback runs, because the AlertDialog also dismisses itself
				// after a button press, and onDismiss must then skip the second call.
				dismissed = true;
				if(dismissCallback != null)
					dismissCallback.onDismissed();
			}
		});
		builder.setIcon(host.getAppIcon());

		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// The host is told about every dismissal, with or without a button press. The activity
		// must be an AppActivity; it is gone when the dismissal arrives after its destruction.
		if(getAppActivity() != null)
			getAppActivity().onDialogDismissed();

		// This covers closing without the button, for example by back press. Here the callback may
		// be null.
		if(dismissCallback != null && !dismissed)
		{
			dismissed = true;
			dismissCallback.onDismissed();
		}
	}
}
