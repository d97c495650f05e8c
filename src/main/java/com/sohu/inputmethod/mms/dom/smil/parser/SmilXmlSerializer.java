/*
 * Walks a SMIL DOM tree depth-first from the document element and writes each element, its
 * attributes and its text children as XML. Output goes through a buffered UTF-8 writer. serialize
 * creates that writer and flushes it once at the end. writeElement recurses into child elements,
 * and escape protects attribute values and text. No XML declaration is written and the stream is
 * not closed, so closing out is left to the caller.
 */
package com.sohu.inputmethod.mms.dom.smil.parser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.smil.SMILDocument;

/**
 * Writes a SMIL document as XML text in UTF-8, from its smil element on.
 */
public class SmilXmlSerializer {

    public static void serialize(SMILDocument smilDoc, OutputStream out) {
        try {
            // The 2048-character buffer holds text until the final flush; without that flush,
            // output could stay in the buffer and never reach out.
            Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 2048);
            writeElement(writer, smilDoc.getDocumentElement());
            writer.flush();
        } catch (IOException e) {
            // An IOException is printed and not rethrown, so the caller cannot tell that the
            // output may be partial.
            e.printStackTrace();
        }
    }

    /**
     * An element without children is written closed (&lt;img src="a.png"/&gt;).
     */
    private static void writeElement(Writer writer, Element element) throws IOException {
        writer.write('<');
        writer.write(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        // Attributes come out in the order of the NamedNodeMap, which DOM does not tie to their
        // order in the source.
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            writer.write(' ');
            writer.write(attribute.getNodeName());
            writer.write("=\"");
            writer.write(escape(attribute.getNodeValue()));
            writer.write('"');
        }
        // Only whether a first child exists decides self-closing. An element whose only child is a
        // comment still gets open and close tags with nothing between them.
        Node child = element.getFirstChild();
        if (child == null) {
            writer.write("/>");
            return;
        }
        writer.write('>');
        for (; child != null; child = child.getNextSibling()) {
            // Node types other than elements and text are skipped, including comments, CDATA
            // sections and processing instructions.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                writeElement(writer, (Element) child);
            } else if (child.getNodeType() == Node.TEXT_NODE) {
                writer.write(escape(child.getNodeValue()));
            }
        }
        writer.write("</");
        writer.write(element.getTagName());
        writer.write('>');
    }

    private static String escape(String text) {
        // Ampersands are replaced first so the entities added afterwards are not escaped again:
        // "a<b" becomes "a&lt;b", not "a&amp;lt;b". Apostrophes are kept, which is safe inside the
        // double-quoted values written above.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
