/*
 * Receives SAX events and turns each into one text line passed to Pr.outln: the start and end of
 * the document, element names as they open and close, and the line, column and message of each
 * warning, error or fatal error. Element attributes are ignored, and no callback rethrows the
 * exception it receives.
 */
package com.garderen.common.client.util;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ConfigXmlHandler extends HandlerBase {

    public void endDocument() {
        Pr.outln("XML parsing ended");
    }

    public void endElement(String elementName) throws SAXException {
        Pr.outln("End element : " + elementName);
    }

    /**
     * error and fatalError build the same text, so the output doesn't show which of the two was
     * called.
     */
    public void error(SAXParseException e)throws SAXParseException {
        Pr.outln("XML Parse Error at Line: " + e.getLineNumber() + " Column: " + e.getColumnNumber() +
                        " " + e.getMessage());
    }

    public void fatalError(SAXParseException e)throws SAXParseException {
        Pr.outln("XML Parse Error at Line: " + e.getLineNumber() + " Column: " + e.getColumnNumber() +
                        " " + e.getMessage());
    }

    public void startDocument() {
        Pr.outln("XML parsing started");
    }

    public void startElement(String elementName, AttributeList atts)  throws SAXException{
        Pr.outln("Start element : " + elementName);
    }

    public void warning(SAXParseException e) {
        Pr.outln("XML Parse Warning at Line: " + e.getLineNumber() + " Column: " + e.getColumnNumber() +
                        " " + e.getMessage());
    }
}
