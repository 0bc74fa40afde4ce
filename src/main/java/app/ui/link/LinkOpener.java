/*
 * Lifecycle callback whose only action is start(), which opens a configured link in whatever
 * activity handles an ACTION_VIEW intent; the other callbacks do nothing, and position is only
 * stored and returned.
 */
package app.ui.link;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.core.AppActivity;
import app.core.AppUtils;
import app.stub.LifecycleCallbacks;

public class LinkOpener implements LifecycleCallbacks {
	/**
	 * volatile, so a value set on one thread is seen by reads on another.
	 */
	private volatile long position;

	private final AppActivity host;

	@Override
	public void onResume() {
	}

	@Override
	public void onCreate2(Bundle inState) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void addListener(TitleListener cb) {
		// Nothing is bought here; the listener is told limited at once.
		cb.onLimited();
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public long getPosition() {
		return position;
	}

	@Override
	public void addRegistrar(Registrar att) {
	}

	@Override
	public void removeRegistrar(Registrar att) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void start() {
		// entry 2 of the host's config holds the link to open
		String url = host.getAppConfig().getLabel(2);
		// An empty link leaves start doing nothing.
		if (AppUtils.isEmpty(url)) {
			return;
		}
		host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public LinkOpener(AppActivity host) {
		this.host = host;
	}
}
