/*
 * Converts HTML to a Spanned through Html.fromHtml while giving a caller's TagHandler each element
 * along with its SAX attributes. On its first handleTag call, the object stores the output
 * Editable and puts itself in place of the XMLReader's content handler, keeping the framework's
 * handler in wrapped. From then on, every SAX event is forwarded to wrapped. startElement and
 * endElement first call the caller's handler. Both text and wrapped stay null until that first
 * handleTag call, so the forwarding methods rely on it having happened.
 */
package app.common;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Html.fromHtml with a tag handler that sees every element together with its attributes. The
 * handler is told of each opening and closing tag before the framework's own handling of it.
 */
public final class HtmlParser implements Html.TagHandler, ContentHandler {

    public interface TagHandler {
        void handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    public final TagHandler handler;
    /**
     * The framework's own content handler, which gets every event after the caller's handler has
     * seen it.
     */
    public ContentHandler wrapped;
    public Editable text;

    public HtmlParser(TagHandler handler) {
        this.handler = handler;
    }

    public static Spanned buildSpannedText(String html, TagHandler handler) {
        // The leading unknown tag reaches handleTag first, which then takes over the parser's
        // content handler for the rest of the document.
        return Html.fromHtml("<inject/>" + html, Html.FROM_HTML_MODE_LEGACY, null, new HtmlParser(handler));
    }

    /**
     * Scans the attributes in order and returns the value of the first one whose local name
     * matches, so for an element with href="x", asking for "href" gives "x". Returns null when
     * there are no attributes, as on every closing tag, or when the name is absent.
     */
    public static String getValue(Attributes attributes, String name) {
        if (attributes == null) {
            return null;
        }
        for (int i = 0, n = attributes.getLength(); i < n; i++) {
            if (name.equals(attributes.getLocalName(i))) {
                return attributes.getValue(i);
            }
        }
        return null;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // The takeover happens once. The framework still calls handleTag for later unknown tags,
        // and without this check it would read this object back as the content handler and forward
        // events to itself.
        if (wrapped == null) {
            text = output;
            wrapped = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        wrapped.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        wrapped.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        wrapped.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        wrapped.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        wrapped.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The caller's handler runs before the framework's, so the output holds only the text
        // before this element.
        handler.handleTag(true, localName, text, attributes);
        wrapped.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Closing tags carry no attributes, so the handler gets null here.
        handler.handleTag(false, localName, text, null);
        wrapped.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        wrapped.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        wrapped.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        wrapped.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        wrapped.skippedEntity(name);
    }
}
