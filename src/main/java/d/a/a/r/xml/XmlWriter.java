/*
 * Declares a chaining XML writer: every method except the two getters returns the writer, so calls
 * can be strung together. Elements are opened with startElement or writeStartTag and finished with
 * endElement or closeAll. Attributes go between startElement and the first content call.
 */
package d.a.a.r.xml;

import java.io.IOException;

public interface XmlWriter
{
	/**
	* Stores the indent count returned by {@link #getIndent()}.
	* @param count the indent count
	*/
	public XmlWriter setIndent(int count);

	/** Writes the text escaped. */
	public XmlWriter text(String text) throws IOException;

	public XmlWriter attribute(String name, float value) throws IOException;

	public XmlWriter attribute(String name, int value) throws IOException;

	public XmlWriter attribute(String name, String value) throws IOException;

	/**
	 * With escaped false, the value is written exactly as given.
	 */
	public XmlWriter attribute(String name, String value, boolean escaped) throws IOException;

	public XmlWriter text(String text, boolean escaped) throws IOException;

	public XmlWriter text(char[] value) throws IOException;

	public boolean isPretty();

	public int getIndent();

	public XmlWriter startElement(String name) throws IOException;

	public XmlWriter writeText(String text, boolean escaped) throws IOException;

	public XmlWriter setPretty(boolean pretty);

	public XmlWriter closeAll() throws IOException;

	/**
	 * Unlike startElement, this closes the tag at once, so no attributes can follow it.
	 */
	public XmlWriter writeStartTag(String name) throws IOException;

	public XmlWriter endElement() throws IOException;

	public XmlWriter comment(String comment) throws IOException;

	public XmlWriter closeStartTag() throws IOException;

	public XmlWriter writeDeclaration() throws IOException;
}
