package unnamed;

import com.sohu.inputmethod.multimedia.SogouMedia;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Xml解析器
 *
 */
public class MediaXmlHandler extends DefaultHandler {
	private final int dateElement = 1;
	private final int sizeElement = 2;
	private final int nameElement = 3;
	private final int urlElement = 4;
	private final int mediaTypeElement = 5;
	private final int specificTypeElement = 6;
	private final int fileNameElement = 7;
	private final int fileIdElement = 8;
	private final int fileOverElement = 9;
	private final int shortUrlElement = 10;
	
	
	private final String dateTagName = "date";
	private final String sizeTagName = "size";
	private final String nameTagName = "name";
	private final String urlTagName = "url";
	private final String mediaTypeTagName = "mediatype";
	private final String specificTypeTagName = "specifictype";
	private final String fileNameTagName = "filename";
	private final String fileIdTagName = "fileid";
	private final String fileOverTagName = "fileover";
	private final String shortUrlTagName = "shorturl";

	private int elementState = 0;
	private SogouMedia media;
	private StringBuilder textBuffer = new StringBuilder();
	
	final MediaUploadTask host;
	
	/**
	 * 构造方法
	 */
	public MediaXmlHandler(MediaUploadTask host) {
		super();
		this.host = host;
	}

	final void reset() {
		elementState = 0;
		media = null;
		if (textBuffer != null) {
			textBuffer.setLength(0);
		}
	}

	public SogouMedia getMedia() {
		return media;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		for (int i = start; i < start + length; i++) {
			if (ch[i] != '\n') {
				textBuffer.append(ch[i]);
			}
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		switch (elementState) {
		case nameElement: {
			media.fileName =  textBuffer.toString().replace("_encoded", "");
			break;
		}
		case urlElement: {
			media.extraInfo = textBuffer.toString();
			break;
		}
		case mediaTypeElement: {
			try {
				media.type = Integer.parseInt(textBuffer.toString());
			} catch (Exception e) {
				media.type = 0;
			}
			break;
		}
		case specificTypeElement: {
			try {
				media.mimeCode = Integer.parseInt(textBuffer.toString());
			} catch (Exception e) {
				media.mimeCode = 0;
			}
			break;
		}
		case shortUrlElement: {
			media.url = textBuffer.toString().trim();
			break;
		}
		default:
			break;
		}

		textBuffer.setLength(0);
		elementState = 0;
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		media = new SogouMedia();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals(dateTagName)) {
			elementState = dateElement;
		} else if (localName.equals(sizeTagName)) {
			elementState = sizeElement;
		} else if (localName.equals(nameTagName)) {
			elementState = nameElement;
		} else if (localName.equals(urlTagName)) {
			elementState = urlElement;
		} else if (localName.equals(mediaTypeTagName)) {
			elementState = mediaTypeElement;
		} else if (localName.equals(specificTypeTagName)) {
			elementState = specificTypeElement;
		} else if (localName.equals(fileNameTagName)) {
			elementState = fileNameElement;
		} else if (localName.equals(fileIdTagName)) {
			elementState = fileIdElement;
		} else if (localName.equals(fileOverTagName)) {
			elementState = fileOverElement;
		} else if (localName.equals(shortUrlTagName)) {
			elementState = shortUrlElement;
		}
	}
	
}
