/*
 * Drives the startup chain: license verification, an optional license dialog, runtime permissions,
 * a package install check and optional install, ad consent, then showing the main screen. onResume
 * starts verification on a background task; each later step runs from the previous step's
 * callback, so the order is fixed by the callbacks. onPause sets the shared cancelled flag, and
 * every step returns early when it is set, so a pause stops the chain at the next step boundary
 * and the next resume restarts it from verification. Any failure callback finishes the activity.
 */
package app.core;

import android.os.Bundle;
import android.util.Log;

import app.license.LicenseDialog;
import app.stub.PermissionPlugin;
import app.ui.dialog2.ChoiceDialog;
import digital.homelife.powerdoodle.R;

final class LicenseChecker implements LifecycleHost {
	private final AppActivity activity;
	/**
	 * Written by onPause and onResume and read from background tasks and UI-thread runnables,
	 * hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * True once the chain has shown a progress message of its own: only then does the main screen
	 * hide the overlay, which otherwise holds what the editor showed (a start prompt).
	 */
	private volatile boolean progressShown;

	LicenseChecker(final AppActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the license dialog for progress code n; only 202 (CODE_LICENSE) marks it verified.
	 * Choice -1 finishes the activity; otherwise a verified dialog shows progress and restarts
	 * verification in the background, and an unverified one closes the activity on the UI thread.
	 */
	private void runLicenseCheck(final int n) {
		if (cancelled) {
			return;
		}
		final LicenseDialog dialog = LicenseDialog.newInstance();
		dialog.setOwner(activity.appState);
		final boolean b = (n == 202);
		dialog.setVerified(b);
		dialog.setChoiceListener(new ChoiceDialog.ChoiceListener() {
			@Override
			public void onChoice(final ChoiceDialog dialog, final int n) {
				if (n == -1) {
					activity.finish();
				} else if (b) {
					showProgress(R.string.progress_checking_license);
					postTask(new Runnable() {
						@Override
						public void run() {
							startVerification();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.close(0);
						}
					});
				}
			}
		});
		activity.showDialog(dialog);
	}

	private void postTask(final Runnable task) {
		activity.runInBackground(task);
	}

	/**
	 * Runs on the UI thread and checks cancelled again there, since a pause can happen between
	 * posting and running. largerDefault is passed to fitToScreen, which then reserves a 50-unit
	 * top bar; the overlay is hidden only when this chain showed progress, then the app state is
	 * marked ready, an ad is loaded and the activity is told startup finished.
	 */
	private void showMainScreen(final boolean largerDefault) {
		if (cancelled) {
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				if (LicenseChecker.this.cancelled) {
					return;
				}
				AppActivity act = LicenseChecker.this.activity;
				MainLayout view = act.mainLayout;
				if (view == null) {
					return;
				}
				view.fitToScreen(largerDefault);
				if (progressShown) {
					progressShown = false;
					view.hideOverlay();
				}
				act.appState.markReady();
				view.loadAd();
				act.onStartupFinished();
			}
		});
	}

	/**
	 * The flag is set before posting so that showMainScreen, which runs later, sees that the
	 * overlay now holds this chain's progress message.
	 */
	private void showProgress(final int messageId) {
		progressShown = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showProgress(messageId);
			}
		});
	}

	private void runOnUiThread(final Runnable task) {
		activity.runOnUiThread(task);
	}

	/**
	 * Accepting consent leads to the layout with the larger top reserve; rejecting leads to the
	 * one without it.
	 */
	private void askConsent() {
		if (cancelled) {
			return;
		}
		activity.getStartupTracker().onConsentStep();
		activity.adChoice.request(new PermissionPlugin.PromptListener() {
			@Override
			public void onReject() {
				showMainScreen(false);
			}

			@Override
			public void onAccept() {
				showMainScreen(true);
			}
		});
	}

	/**
	 * When an install is needed it runs before consent; otherwise consent is asked directly.
	 */
	private void checkInstalled() {
		if (cancelled) {
			return;
		}
		activity.getStartupTracker().onInstallStep();
		activity.installer.checkInstallNeeded(new ResultCallback<Boolean>() {
			@Override
			public void onFailure(final int n, final String s) {
				activity.finish();
			}

			@Override
			public void onSuccess(final Boolean b) {
				if (b) {
					installPackage();
				} else {
					askConsent();
				}
			}
		});
	}

	/**
	 * On success the install check is moved to a background task rather than run inside the
	 * permission callback.
	 */
	private void checkPermissions() {
		if (cancelled) {
			return;
		}
		activity.checkPermissions(new ResultCallback<Boolean>() {
			@Override
			public void onSuccess(final Boolean b) {
				postTask(new Runnable() {
					@Override
					public void run() {
						checkInstalled();
					}
				});
			}

			@Override
			public void onFailure(final int n, final String s) {
				activity.finish();
			}
		});
	}

	private void startVerification() {
		if (cancelled) {
			return;
		}
		// onComplete moves on to permissions, onProgress shows the license dialog on the UI
		// thread, and onStatus only logs the code.
		activity.licenseService.verify(new LicenseListener() {
			@Override
			public void onComplete(final int n) {
				checkPermissions();
			}

			@Override
			public void onProgress(final int n) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						runLicenseCheck(n);
					}
				});
			}

			@Override
			public void onStatus(final int n) {
				Log.e("SS", "n=" + n);
			}
		});
	}

	/**
	 * Shows the installing message first, so the overlay is hidden once the main screen appears.
	 */
	private void installPackage() {
		if (cancelled) {
			return;
		}
		showProgress(R.string.progress_installing);
		activity.installer.install(new ResultCallback<Object>() {
			@Override
			public void onFailure(final int whatever, final String s) {
				activity.finish();
			}

			@Override
			public void onSuccess(final Object whatever) {
				askConsent();
			}
		});
	}

	@Override
	public void onCreate2(final Bundle savedInstanceState) {
	}

	@Override
	public void onPause() {
		cancelled = true;
	}

	/**
	 * Clears the flag and restarts the chain from verification; the posted task checks the flag
	 * again in case a pause arrived before it ran.
	 */
	@Override
	public void onResume() {
		cancelled = false;
		postTask(new Runnable() {
			public void run() {
				if (cancelled) {
					return;
				}
				startVerification();
			}
		});
	}

	@Override
	public void onDestroy() {
	}
}
