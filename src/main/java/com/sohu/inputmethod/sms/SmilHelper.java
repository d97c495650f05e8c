/*
 * Builds a SMIL layout as a plain DOM document from the standard XML parser and returns it behind
 * a SMILDocument proxy. The head defines two stacked regions, Image above Text. The body gets one
 * timed par per media item, each pointing at its part by name. region() sets the attributes that
 * both regions share.
 */
package com.sohu.inputmethod.sms;

import com.sohu.inputmethod.multimedia.SogouMedia;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.smil.SMILDocument;

/**
 * Builds the SMIL part of a multimedia message, the layout that tells the messaging app how to
 * show the other parts.
 */
public class SmilHelper {

    /**
     * One slide (par) per part, in the list's order: text in the Text region, a picture or a video
     * in the Image region, a recording without a region. Each part is named by its full name, the
     * content location its part row carries.
     */
    public static SMILDocument createSmilDocument(List mediaList) {
        final Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            // Thrown only when the default factory cannot make a builder; it is rethrown unchecked
            // so the method declares no exception.
            throw new IllegalStateException(e);
        }
        Element smil = document.createElement("smil");
        document.appendChild(smil);
        Element head = document.createElement("head");
        smil.appendChild(head);
        Element layout = document.createElement("layout");
        head.appendChild(layout);
        Element rootLayout = document.createElement("root-layout");
        rootLayout.setAttribute("width", "100%");
        rootLayout.setAttribute("height", "100%");
        layout.appendChild(rootLayout);
        // Image covers the top 80% and Text the 20% below it, so together they fill the screen.
        layout.appendChild(region(document, "Image", "0", "80%"));
        layout.appendChild(region(document, "Text", "80%", "20%"));
        Element body = document.createElement("body");
        smil.appendChild(body);
        for (Iterator it = mediaList.iterator(); it.hasNext();) {
            SogouMedia media = (SogouMedia) it.next();
            Element par = document.createElement("par");
            // Every slide lasts 5000 ms, which is five seconds, whatever its media.
            par.setAttribute("dur", "5000ms");
            Element part;
            // Type 0 is text, 1 is a picture and 2 is audio; every other value is treated as
            // video.
            switch (media.type) {
            case 0:
                part = document.createElement("text");
                part.setAttribute("region", "Text");
                break;
            case 1:
                part = document.createElement("img");
                part.setAttribute("region", "Image");
                break;
            case 2:
                part = document.createElement("audio");
                // Audio is not drawn, so it gets no region.
                break;
            default:
                part = document.createElement("video");
                part.setAttribute("region", "Image");
                break;
            }
            part.setAttribute("src", media.getFullName());
            par.appendChild(part);
            body.appendChild(par);
        }
        // newDocument gives a plain Document, so a dynamic proxy presents it as a SMILDocument.
        // The proxy forwards every call to that document, including Object methods such as
        // toString.
        return (SMILDocument) Proxy.newProxyInstance(SMILDocument.class.getClassLoader(),
                new Class[] { SMILDocument.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            return method.invoke(document, args);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflection wrapper so that callers see the DOM's own
                            // exception, such as a DOMException.
                            throw e.getCause();
                        }
                    }
                });
    }

    private static Element region(Document document, String id, String top, String height) {
        Element region = document.createElement("region");
        region.setAttribute("id", id);
        region.setAttribute("top", top);
        region.setAttribute("left", "0");
        region.setAttribute("width", "100%");
        region.setAttribute("height", height);
        // fit "meet" scales the media to fit inside the region while keeping its aspect ratio.
        region.setAttribute("fit", "meet");
        return region;
    }
}
