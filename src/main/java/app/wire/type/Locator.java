/*
 * Interns normalized URI strings as Locator values, so equal URIs share one instance while it
 * stays strongly reachable. parse checks a weak cache for the raw string, then fromUri rejects
 * fragments, queries and dot segments, lowercases scheme and host, and caches the result under its
 * normalized string. The cache is shared static state guarded by synchronizing on the map, and an
 * anonymous ShutdownHook's release sets it to null.
 */
package app.wire.type;

import d.a.exceptions.JsonParseException;
import d.a.exceptions.UnsupportedWireTypeException;
import app.util.ShutdownHook;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.WeakHashMap;

public final class Locator {
	static {
		new ShutdownHook() {
			@Override
			protected void release() {
				cache = null;
			}
		};
	}
	
	/**
	 * Values are WeakReferences, so the map never keeps a Locator alive; each Locator holds its
	 * own key string, so an entry's key stays reachable exactly as long as its Locator.
	 */
	private static volatile Map<String, WeakReference<Locator>> cache = new WeakHashMap<>(4, 1f);
	
	final String text;
	
	private Locator(String str) {
		this.text = str;
	}
	
	public static Locator parse(String s) {
		if (s == null) {
			throw new IllegalArgumentException();
		}

		// Reads the volatile field once so the lock and lookups use the same map object.
		Map<String, WeakReference<Locator>> cache = Locator.cache;
		synchronized (cache) {
			WeakReference<Locator> ref = cache.get(s);
			if (ref != null) {
				Locator uri = ref.get();
				if(uri != null) {
					return uri;
				}
			}
		}
		
		URI result;
		try {
			result = new URI(s);
		} catch (Exception e) {
			// Any URI syntax error becomes a JsonParseException that carries the original string.
			throw new JsonParseException("Malformed Locus URI string: " + s, e);
		}
		return Locator.fromUri(result);
	}
	
	public static Locator fromUri(URI u) {
		if (u == null) {
			throw new IllegalArgumentException();
		}

		if (u.getFragment() != null) {
			throw new JsonParseException("Locus URI cannot have fragment: " + u);
		}
		if (u.getQuery() != null) {
			throw new JsonParseException("Locus URI cannot have query string: " + u);
		}
		
		boolean nameChange = false;
		
		String path = u.getPath();
		if (path != null) {
			if (path.endsWith(".")) {
				throw new JsonParseException("Illegal '.' character: " + u);
			}
			
			// Also rejects parent segments, since "/a/../b" contains "./".
			if (path.indexOf("./") >= 0) {
				throw new JsonParseException("Illegal '.' character: " + u);
			}
		}
		
		String host = u.getHost();
		String scheme = u.getScheme();
		
		if (host != null) {
			String tmp = host.toLowerCase();
			if (!tmp.equals(host)) {
				nameChange = true;
			}
			host = tmp;
		}
		
		if (scheme != null) {
			String tmp = scheme.toLowerCase();
			if (!tmp.equals(scheme)) {
				nameChange = true;
			}
			scheme = tmp;
		}
		
		// Rebuilds the URI only when scheme or host actually changed case; query and fragment are
		// already known to be null.
		if (nameChange) {
			try {
				if (u.getAuthority() == null) {
					u = new URI(scheme, null, path, null, null);
				} else {
					u = new URI(scheme, u.getUserInfo(), host, u.getPort(), path, null, null);
				}
			} catch (URISyntaxException ignored) {
				throw new JsonParseException("Invalid Locus URI: " + u);
			}
		}
		String s = u.toString();
		
		Map<String, WeakReference<Locator>> cache = Locator.cache;
		// The recheck and the put share one lock, so two threads normalizing the same string get
		// the same instance, and a cleared reference is replaced.
		synchronized (cache) {
			WeakReference<Locator> ref = cache.get(s);
			if (ref != null) {
				Locator out = ref.get();
				if (out != null) {
					return out;
				}
			}
			Locator out = new Locator(s);
			cache.put(s, new WeakReference<>(out));
			
			return out;
		}
	}
	
	/**
	 * Reparses the stored text on each call.
	 */
	public URI toUri() {
		try {
			return new URI(text);
		} catch (Exception e) {
			throw new UnsupportedWireTypeException(e);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		return (o == this) || (o instanceof Locator && ((Locator) o).text.equals(text));
	}
	
	@Override
	public int hashCode() {
		return text.hashCode();
	}
	
	@Override
	public String toString() {
		return text;
	}
}
