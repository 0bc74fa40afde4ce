/*
 * Holds a key with a value that UrlEncoder percent-encodes once at construction, and renders the
 * pair as key=encoded; ordering, equality and hashing use the key and the encoded text, never the
 * raw value.
 */
package app.net.form;

/**
 * KeyValuePair with URL-encoded value.
 *
 */
public class EncodedPair implements Comparable<EncodedPair> {
	public final String key, value, encoded;

	public EncodedPair(String key, String value) {
		this.key = key;
		this.value = value;
		encoded = UrlEncoder.encode(value);
	}

	@Override
	public int compareTo(EncodedPair p) {
		int key = this.key.compareTo(p.key);
		// Pairs with equal keys are ordered by their encoded values, so a sort keeps all entries
		// for one key together.
		return key == 0 ? encoded.compareTo(p.encoded) : key;
	}

	public StringBuilder appendTo(StringBuilder sb) {
		// Only the value is encoded; the key is appended exactly as given.
		sb.append(key).append('=').append(encoded);
		return sb;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o == null || o.getClass() != EncodedPair.class)
			return false;
		EncodedPair p = (EncodedPair) o;
		return key.equals(p.key) && encoded.equals(p.encoded);
	}

	@Override
	public int hashCode() {
		return key.hashCode() ^ encoded.hashCode();
	}

	@Override
	public String toString() {
		return appendTo(new StringBuilder(key.length() + encoded.length() + 1)).toString();
	}
}
