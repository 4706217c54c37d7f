package unnamed;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;

/**
 * The pull parser XmlParser reads store pages with: a thin layer over kXML 2's KXmlParser. Event
 * codes are kXML's own (0 start of document, 1 end of document, 2 start tag, 3 end tag, 4 text).
 * Two differences: getText on a start tag returns the element's own text and leaves the reader
 * on the element's end tag, and every parser failure, including a read past the end of the
 * document, is thrown as a ParseException.
 */
public final class XmlReader {

    private final KXmlParser parser = new KXmlParser();

    public XmlReader() {
    }

    /**
     * Reads from the stream in the given encoding (UTF-8 when null).
     */
    public final void setInput(InputStream in, String encoding) throws ParseException {
        try {
            parser.setInput(in, encoding == null ? "UTF-8" : encoding);
        } catch (Exception e) {
            throw new ParseException(e.getMessage(), this, e);
        }
    }

    public final int getEventType() throws ParseException {
        try {
            return parser.getEventType();
        } catch (Exception e) {
            throw new ParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Moves to the next event and returns its code.
     * @throws ParseException On malformed input, or when the end of the document was already
     *         reached (so a loop waiting for an end tag of a truncated page stops).
     */
    public final int next() throws ParseException {
        try {
            if (parser.getEventType() == KXmlParser.END_DOCUMENT) {
                throw new ParseException("read past the end of the document", this, null);
            }
            return parser.next();
        } catch (ParseException e) {
            throw e;
        } catch (Exception e) {
            throw new ParseException(e.getMessage(), this, e);
        }
    }

    /**
     * The tag name on a start or end tag, else null.
     */
    public final String getName() {
        return parser.getName();
    }

    /**
     * The value of an attribute of the current start tag, or null if it has none of that name.
     */
    public final String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }

    /**
     * On a start tag: the element's text ("" when it is empty), after which the reader is on the
     * element's end tag. Elsewhere: the text of the current event.
     */
    public final String getText() throws ParseException {
        try {
            if (parser.getEventType() == KXmlParser.START_TAG) {
                return parser.nextText();
            }
            return parser.getText();
        } catch (Exception e) {
            throw new ParseException(e.getMessage(), this, e);
        }
    }

    /**
     * Where the reader is, for error messages.
     */
    public final String getPositionDescription() {
        return parser.getPositionDescription();
    }
}
