package f.util.errors;

import f.d.errors.ErrorPosition;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * kXML2's pull parser with skipElement, telling its line and column as an ErrorPosition.
 */
public final class XmlParser extends KXmlParser implements ErrorPosition {
	/**
	 * Skips from the current start tag to its matching end tag, which becomes the current event.
	 */
	public final void skipElement() throws XmlPullParserException, IOException {
		skipSubTree();
	}

	public final String getAttribute(String namespace, String name) {
		return getAttributeValue(namespace, name);
	}

	/**
	 * "line:column" of the parser's place in the input, e.g. "12:40".
	 */
	public final String getDescription() {
		return getLineNumber() + ":" + getColumnNumber();
	}
}
