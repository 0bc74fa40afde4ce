/*
 * Streams XML to a wrapped Writer and keeps unfinished elements on a stack so their end tags come
 * out in reverse order. startElement leaves the start tag open so attributes can be appended. The
 * next child, text or comment call first writes the pending '>' through closeOpenTag. endElement
 * turns a tag that is still open into a self-closing " />". writeStartTag closes its tag at once,
 * so that element always gets an explicit end tag. Text, attribute values and comments are escaped
 * through lazily built buffers, and pretty mode only adds a leading newline, with no indentation.
 */
package d.a.a.r.xml;

import app.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class XmlWriterImpl extends Writer implements XmlWriter {
    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private final Writer out;
    /**
     * The innermost element is last, so peek and pop work on the tail; an empty list means no
     * element is open.
     */
    private final List<Element> stack = new ArrayList<>(16);
    /**
     * When true, start tags, end tags, comments and the closeAll tail get a preceding newline; no
     * indentation is ever written.
     */
    private boolean pretty;
    private int indent;
    private int depth;

    private void push(Element m) {
        stack.add(m);
    }

    static void print(Object msg) {
        System.out.println(msg);
    }

    public static void main(String[] args) throws IOException {
        XmlWriterImpl main = new XmlWriterImpl(System.out);
        main.setPretty(true);

        // With pretty on, this writes the declaration, then \n<foo>\n</foo>, then \n<bar
        // name="Bob" ... afloat="3.14">. The '>' for bar comes from writeStartTag("oops") closing
        // bar's open tag. After that come \n<oops>\n</oops>, \n<mini /> and \n</bar>.
        main.writeDeclaration()
                .writeStartTag("foo")
                .endElement()
                .startElement("bar")
                .attribute("name", "Bob")
                .attribute("badness", "So <foo me>>> \"he\" said s'o>")
                .attribute("anum", 2)
                .attribute("afloat", 3.14f)
                .writeStartTag("oops")
                .endElement()
                .startElement("mini")
                .endElement()
                .endElement()
        ;
        // Every element is already ended here, so this only adds the trailing newline.
        main.closeAll();
        main.flush();
        main.close();
    }

    // Escapes <, >, " and &; returns the input itself when nothing needs escaping.
    private static String escapeAttribute(String s) {
        int strLen = s.length();
        StringBuilder buf = null;
        // The first switch creates the buffer at the first character that needs escaping and
        // copies the clean prefix. The second switch appends the entity, or the plain char once a
        // buffer exists. Example: "a<b" creates the buffer at i=1 holding "a", appends "&lt;" and
        // then "b", giving "a&lt;b". A string with nothing to escape, including an empty one,
        // comes back unchanged.
        for (int i = 0; i < strLen; i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<':
                case '>':
                // Single quotes are left alone because attribute values are always written inside
                // double quotes.
                case '"':
                case '&':
                    if (buf == null) {
                        buf = new StringBuilder(strLen * 4);
                        if (i > 0) {
                            buf.append(s.substring(0, i));
                        }
                    }
                    break;
                default:
            }
            switch (ch) {
                case '<':
                    buf.append(ESC_LT);
                    break;
                case '>':
                    buf.append(ESC_GT);
                    break;
                case '"':
                    buf.append(ESC_QUOT);
                    break;
                case '&':
                    buf.append(ESC_AMP);
                    break;
                default:
                    if (buf != null) {
                        buf.append(ch);
                    }
            }

        }
        return buf != null ? buf.toString() : s;
    }

    // Escapes <, > and &; returns the input itself when nothing needs escaping.
    private static String escapeText(String s) {
        int strLen = s.length();
        StringBuilder buf = null;
        // Uses the same lazy scheme as escapeAttribute, but double quotes pass through because
        // element text is not quoted.
        for (int i = 0; i < strLen; i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<':
                case '>':
                case '&':
                    if (buf == null) {
                        buf = new StringBuilder(strLen * 4);
                        if (i > 0) {
                            buf.append(s.substring(0, i));
                        }
                    }
                    break;
                default:
            }
            switch (ch) {
                case '<':
                    buf.append(ESC_LT);
                    break;
                case '>':
                    buf.append(ESC_GT);
                    break;
                case '&':
                    buf.append(ESC_AMP);
                    break;
                default:
                    if (buf != null) {
                        buf.append(ch);
                    }
            }

        }
        return buf != null ? buf.toString() : s;
    }

    private static final char[] ESC_LT = "&lt;".toCharArray();
    private static final char[] ESC_GT = "&gt;".toCharArray();
    private static final char[] ESC_AMP = "&amp;".toCharArray();
    private static final char[] ESC_QUOT = "&quot;".toCharArray();

    public XmlWriterImpl(OutputStream stream) {
        // Output goes through the writer from IoUtils.newWriter, and flush and close reach that
        // writer.
        this.out = IoUtils.newWriter(stream);
    }

    public XmlWriterImpl(Writer writer) {
        this.out = writer;
    }

    private void closeOpenTag() throws IOException {
        // Runs before any content so that a start tag from startElement gets its '>' first. It
        // does nothing when no element is open or the tag is already closed.
        Element p = peek();
        if (p != null && p.open) {
            closeStartTag();
        }
    }

    private void checkAttributeAllowed() {
        Element p = peek();
        if (p == null || !p.open) {
            throw new IllegalStateException("attempt to write XML attr when no elem open");
        }
    }

    /**
     * Returns null instead of throwing on an empty stack, and every caller checks for it.
     */
    private Element peek() {
        List<Element> t = this.stack;
        int size = t.size();
        if (size == 0) {
            return null;
        } else {
            return t.get(size - 1);
        }
    }

    /**
     * Returning null on an empty stack lets endElement be called after everything is ended without
     * failing.
     */
    private Element pop() {
        List<Element> t = this.stack;
        int size = t.size();
        if (size == 0) {
            return null;
        } else {
            return t.remove(size - 1);
        }
    }


    @Override
    public XmlWriter setIndent(int count) {
        this.indent = count;
        return this;
    }

    @Override
    public XmlWriter text(String text) throws IOException {
        return this.writeText(text, true);
    }

    @Override
    public XmlWriter attribute(String name, float value) throws IOException {
        // Whole-valued floats are written as ints, so 2.0f becomes "2" while 3.14f stays "3.14".
        // NaN casts to 0 and fails the comparison, so it is written as "NaN".
        int iv = (int) value;
        if (value == iv) {
            return attribute(name, iv);
        }
        Writer w = out;
        w.write(' ');
        w.write(name);
        w.write("=\"");
        w.write(Float.toString(value));
        w.write('"');
        return this;
    }

    @Override
    public XmlWriter attribute(String name, int value) throws IOException {
        // The name is written as given; numbers need no escaping.
        Writer w = out;
        w.write(' ');
        w.write(name);
        w.write("=\"");
        w.write(Integer.toString(value));
        w.write('"');
        return this;
    }

    @Override
    public XmlWriter attribute(String name, String value) throws IOException {
        return attribute(name, value, true);
    }

    @Override
    public XmlWriter attribute(String name, String value, boolean escaped) throws IOException {
        Writer w = out;
        w.write(' ');
        w.write(name);
        w.write("=\"");
        // Only the value is escaped; with escaped false it must already be valid inside double
        // quotes.
        if (escaped)
            value = escapeAttribute(value);
        w.write(value);
        w.write('"');
        return this;
    }

    @Override
    public XmlWriter text(String text, boolean escaped) throws IOException {
        // Like writeText, this closes an open start tag before writing the text.
        if (text == null) return this;
        closeOpenTag();
        if (escaped) text = escapeText(text);
        Writer w = out;
        w.write(text);
        return this;
    }

    @Override
    public XmlWriter text(char[] value) throws IOException {
        if (value == null) return this;
        closeOpenTag();
        // Written raw, with no escaping, after any pending start tag is closed.
        out.write(value);
        return this;
    }

    @Override
    public boolean isPretty() {
        return pretty;
    }

    @Override
    public int getIndent() {
        return indent;
    }

    @Override
    public XmlWriter startElement(String name) throws IOException {
        closeOpenTag();
        final Writer w = this.out;
        if (pretty) w.write("\n<");
        else w.write('<');
        w.write(name);
        // The element is pushed as open because '>' is not yet written. The next content call or
        // endElement finishes the tag.
        push(new Element(name, true));
        depth++;
        return this;
    }

    @Override
    public XmlWriter writeText(String text, boolean escaped) throws IOException {
        if (text == null) return this;
        closeOpenTag();
        if (escaped) text = escapeText(text);
        out.write(text);
        return this;
    }

    @Override
    public XmlWriter setPretty(boolean pretty) {
        this.pretty = pretty;
        return this;
    }

    @Override
    public XmlWriter closeAll() throws IOException {
        final List<Element> stack = this.stack;
        // Ends elements innermost first until the stack is empty, so open tags become self-closing
        // and the rest get end tags.
        while (!stack.isEmpty()) {
            endElement();
        }
        if (pretty)
            out.write('\n');
        return this;
    }

    @Override
    public XmlWriter writeStartTag(String name) throws IOException {
        closeOpenTag();
        final Writer w = this.out;
        if (pretty) w.write("\n<");
        else w.write('<');
        w.write(name);
        w.write('>');
        // The element is pushed as not open since '>' is already out, so endElement writes a full
        // end tag even if nothing was added in between.
        push(new Element(name, false));
        depth++;
        return this;
    }

    @Override
    public void close() throws IOException {
        // Closes only the wrapped writer and does not end elements still on the stack, so closeAll
        // has to come first.
        out.close();
    }

    @Override
    public XmlWriter endElement() throws IOException {
        Element p = pop();
        // On an empty stack nothing is written.
        if (p != null) {
            final Writer w = out;
            // A tag that is still open never got content, so it is finished as self-closing, for
            // example <mini />.
            if (p.open) {
                w.write(" />");
            } else {
                w.write(this.pretty ? "\n</" : "</");
                w.write(p.name);
                w.write('>');
            }
        }
        return this;
    }

    @Override
    public XmlWriter comment(String comment) throws IOException {
        closeOpenTag();
        final Writer w = out;
        w.write(pretty ? "\n<!-- " : "<!-- ");
        // The comment body is escaped like element text, so '<' appears as &lt; inside the
        // comment.
        w.write(escapeText(comment));
        w.write(" -->");
        return this;
    }

    @Override
    public XmlWriter closeStartTag() throws IOException {
        Element p = peek();
        // A second call does nothing, because open is cleared after the first '>'.
        if (p != null && p.open) {
            out.write('>');
            p.open = false;
        }
        return this;
    }

    @Override
    public XmlWriter writeDeclaration() throws IOException {
        // No newline follows the declaration; in pretty mode the next tag supplies its own leading
        // newline.
        out.write(XML_DECLARATION);
        return this;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        // Raw pass-through: it neither closes a pending start tag nor escapes anything.
        out.write(cbuf, off, len);
    }


    /**
     * A stack entry that keeps the name needed to write the end tag.
     */
    private static class Element {
        String name;
        // true while the start tag is still open for attributes
        boolean open;

        Element(String n, boolean open) {
            name = n;
            this.open = open;
        }
    }

}
