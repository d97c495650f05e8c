package org.w3c.dom.smil;

import org.w3c.dom.Document;

/**
 * A SMIL presentation (W3C SMIL DOM): the document whose root element is smil.
 */
public interface SMILDocument extends Document {
}
