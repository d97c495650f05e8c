/*
 * SAX handler that gathers image URLs from layout XML. On each ImageView or ImageButton start tag
 * it reads the listed image attributes by their qualified names and keeps every non-null value in
 * a set, so a repeated URL is stored once.
 */
package unnamed;

import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ImageTagParser extends DefaultHandler{
	final UpgradeDictionary dictionary;
	private Set imageUrls = new HashSet();
	
	public ImageTagParser(UpgradeDictionary dictionary){
		this.dictionary = dictionary;
	}
	
	private void addUrl(String url) {
    	if (url != null) {
    		imageUrls.add(url);
    	}
    }

	// 标签开始
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attrs) {
		// Matching uses the qualified element name, so a tag written with a prefix would not
		// match.
		if ("ImageView".equals(name)) {
			addUrl(attrs.getValue("android:tag"));
			addUrl(attrs.getValue("sogouime:action_bigimg"));
			addUrl(attrs.getValue("sogouime:imgad_landscape_img"));
		} else if ("ImageButton".equals(name)) {
			addUrl(attrs.getValue("sogouime:default_img"));
			addUrl(attrs.getValue("sogouime:pressed_img"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {

	}

	@Override
	public void characters(char ch[], int start, int length) {

	}
	
}
