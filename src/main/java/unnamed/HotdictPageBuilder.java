/*
 * Turns a cached XML layout description into a live Android view tree for the hot dictionary page,
 * and decides when that description is fetched and shown. getView builds the root once and then
 * does one of three things: it schedules a parse of the cached file as message 106, schedules a
 * network error view as message 102, or queues an upgrade request with BackgroundService, whose
 * results come back through onResult as message 101. getMessageView maps each message to a view,
 * parsing the file with parseLayout, createLayout and parseChildren. Those three share viewMap so
 * every element's view can find its parent's view. showResult then swaps the view into the scroll
 * area and ends the refresh, while tracked worker threads let cancelThreads interrupt background
 * work.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.hotdict.AutoLineBreakView;
import com.sohu.inputmethod.settings.hotdict.HotdictImageView;
import com.sohu.inputmethod.settings.hotdict.ImageLoader;
import com.sohu.inputmethod.settings.hotdict.RefreshableView;
import com.sohu.inputmethod.settings.hotdict.RefreshableView.RefreshListener;
import com.sohu.inputmethod.settings.hotdict.ValueUtil;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds the hot dictionary page from its XML layout description
 */
public class HotdictPageBuilder implements OnTouchListener, RefreshListener, ForegroundWindowListener {

	/**
	 * density
	 */
	private float density = 1f;

	/**
	 * screen width, pixels
	 */
	private int screenWidth = 320;

	/**
	 * screen height, pixels
	 */
	private int screenHeight = 480;

	/**
	 * scrollView instance
	 */
	private ScrollView scrollView;

	/**
	 * ImageLoader instance
	 */
	ImageLoader imageLoader = new ImageLoader();

	/**
	 * URL handed to the big image popup
	 */
	String fallbackUrl = null;

	/**
	 * title handed to the big image popup
	 */
	String fallbackTitle = null;

	/**
	 * views created for each XML element
	 */
	private Map viewMap = new HashMap();

	/**
	 * refreshable view
	 */
	RefreshableView refreshView;

	/**
	 * image size values
	 */
	private final String valueOne="1", valueTwo="2", valueThree="3";

	/**
	 * worker threads started by this page
	 */
	private List threads = new ArrayList();

	/**
	 * flag for whether using wifi
	 */
	private boolean wifiEnabled = false;

	/**
	 * context
	 */
	Context context = null;

	/**
	 * root view
	 */
	private View rootView = null;

	/**
	 * internet connection
	 */
	InternetConnection connection;

	/**
	 * request from the background service
	 */
	private Request request;

	/**
	 * Upgrade dictionary
	 */
	private UpgradeDictionary upgradeDictionary;

	/**
	 * application context
	 */
	Context appContext = null;

	/**
	 * big image popup controller
	 */
	private BigImagePopup popupController = null;

	/**
	 * handler
	 */
	Handler handler;

	/**
	 * popup window
	 */
	private PopupWindow popupWindow;

	/**
	 * @param context context
	 */
	public HotdictPageBuilder(Context context) {
		// The activity context is kept for views, dialogs and starting activities, while strings
		// and drawables are read through the application context. The handler is created here so
		// messages can be posted before getView runs.
		this.context = context;
		this.appContext = context.getApplicationContext();
		handler = new HotdictMessageHandler(this);
	}

	/**
	 * Initialize the controller
	 */
	public void initController() {
		// The popup controller receives whatever scrollView, popupWindow, the fallback strings and
		// the screen metrics hold at this moment, and getView is what fills them in. Calling this
		// before getView hands it null views and the default 320x480 size at density 1.
		popupController = new BigImagePopup(context, scrollView, popupWindow, fallbackUrl, fallbackTitle, screenWidth,
				screenHeight, density, imageLoader);
	}

	/**
	 * Create image drawable
	 * @param imageRaw raw image
	 * @param size image size
	 * @return image drawable
	 */
	Drawable createImageDrawable(Bitmap imageRaw, String size) {
		// The result is always a two-layer drawable with the square frame drawn over the image. A
		// bitmap that is present is used as is. When it is null a placeholder is picked by size:
		// "2" gives the large placeholder, and anything else, including null, gives the small one.
		Drawable image = null;
		Resources res = appContext.getResources();

		if (imageRaw != null) {
			image = new BitmapDrawable(imageRaw);
		} else {
			if (valueTwo.equals(size)) {
				image = res.getDrawable(R.drawable.temp_no_img_b);
			} else {
				image = res.getDrawable(R.drawable.temp_no_img_s);
			}
		}

		Drawable frame = res.getDrawable(R.drawable.image_square_frame);
		Drawable[] layers = { image, frame };
		return new LayerDrawable(layers);
	}

	/**
	 * Create a message view
	 * @param message message
	 * @return a message view
	 */
	View createMessageView(final String message) {
		// A null message yields an empty plain View, which is how unknown message codes produce a
		// blank page without touching the success flag.
		View view = null;
		if (message == null) {
			view = new View(context);
		} else {
			LayoutInflater inflate = LayoutInflater.from(context);
			view = inflate.inflate(R.layout.operation_error, null);

			TextView tvContentBegin = (TextView) view.findViewById(R.id.tv_error_content_begin);
			// Only the XML error text gets the three-part layout with a link in the middle; any
			// other message goes whole into the first text view.
			if (message.equals(appContext.getString(R.string.operation_error_xml))) {
				tvContentBegin.setText(appContext.getString(R.string.operation_error_xml_begin));

				String hotdictWebUrl = null;
				hotdictWebUrl = SettingManager.getInstance(context).getHotdictWebUrl();

				// The configured web address is used only if CommonUtil accepts it; otherwise the
				// address from the string resources is taken. Either way it is normalised before
				// going into the link markup.
				if (!CommonUtil.isLegalUrl(hotdictWebUrl)) {
					hotdictWebUrl = appContext.getString(R.string.hotdict_web_url);
				}
				hotdictWebUrl = CommonUtil.makeUrlLegal(hotdictWebUrl);

				TextView tvContentMiddle = (TextView) view.findViewById(R.id.tv_error_content_middle);
				final String context = "&nbsp;<a href=\"" + hotdictWebUrl + "\">"
						+ appContext.getString(R.string.operation_error_xml_middle) + "</a>&nbsp;";
				// Html.fromHtml turns the anchor into a clickable span, and LinkMovementMethod is
				// what lets a tap on that span open the link.
				tvContentMiddle.setText(Html.fromHtml(context));
				tvContentMiddle.setMovementMethod(LinkMovementMethod.getInstance());

				TextView tvContentEnd = (TextView) view.findViewById(R.id.tv_error_content_end);
				tvContentEnd.setText(appContext.getString(R.string.operation_error_xml_end));
			} else {
				tvContentBegin.setText(message);
			}
			// Any error view clears the show-success flag. getMessageView sets it back to true
			// only after a layout parses to a non-null view.
			SettingManager.getInstance(context).setHotdictShowSuccess(false);
		}
		return view;
	}

	/**
	 * get message view
	 * @param msg message
	 * @return message view
	 */
	View getMessageView(Message msg) {
		View result = null;
		// Message codes are handled by value. 102 always gives the network error view and 106
		// always goes to the cached file. 101 first checks arg1: 33, 32, 5 and 37 each give a
		// fixed error string, and every other arg1 value falls through to the file just like 106.
		// For example, 101 with arg1 4 parses the file, while 101 with arg1 33 returns the
		// operation_error_net_timeout view without reading it.
		switch (msg.what) {
			case 102 :
				result = createMessageView(this.appContext.getString(R.string.operation_error_net));
				break;
			case 101 :
			case 106 :
				if (msg.what == 101) {
					// Each break inside this chain leaves the whole switch, so a matched arg1
					// never reaches the file parsing below.
					if (msg.arg1 == 33){
						result = createMessageView(this.appContext.getString(R.string.operation_error_net_timeout));
						break;
					} else if (msg.arg1 == 32) {
						result = createMessageView(this.appContext.getString(R.string.operation_error_net_busy));
						break;
					} else if (msg.arg1 == 5) {
						// The choice between the wifi and transport strings uses the flag recorded
						// the last time requestUpgrade ran. Before any request the flag is false,
						// so the transport string is shown.
						if (wifiEnabled) {
							result = createMessageView(this.appContext.getString(R.string.operation_error_net_wifi));
						} else {
							result = createMessageView(this.appContext.getString(R.string.operation_error_net_transport));
						}
						break;
					} else if (msg.arg1 == 37) {
						result = createMessageView(this.appContext.getString(R.string.operation_error_xml));
						break;
					}
				}

				InputStream fis = null;
				try {
					// Opening the file is the test for whether a cached layout exists. Only when
					// it opens are the new flag cleared, the statistics counter incremented and an
					// UpdateThread started. That thread is registered in threads so cancelThreads
					// can interrupt it.
					fis = new FileInputStream(new File(Environment.hotdictDir + Environment.hotdictXmlName));
					SettingManager.getInstance(context).setHotdictNew(false);
					UpgradeDictionary.StatisticsData.getInstance(context).cnPredictionOn++;

					Thread thread = new UpdateThread(this);
					threads.add(thread);
					thread.start();
				} catch (FileNotFoundException e1) {
					// A missing file gives the XML error view and leaves fis null, so the parsing
					// block below is skipped.
					result = createMessageView(this.appContext.getString(R.string.operation_error_xml));
				}

				if (fis != null) {
					try {
						// Any exception from parsing is caught below and turned into the XML error
						// view. That includes one raised by an element lacking a required size
						// attribute. A document with no usable top layout element makes
						// parseLayout return null, which gives the same error view.
						result = parseLayout(fis);
						fis.close();
						if (result == null) {
							result = createMessageView(this.appContext.getString(R.string.operation_error_xml));
						} else {
							SettingManager.getInstance(context).setHotdictShowSuccess(true);
						}
					} catch (Exception e) {
						result = createMessageView(this.appContext.getString(R.string.operation_error_xml));
					}
				}
				break;
			default :
				result = createMessageView(null);
				break;
		}
		return result;
	}

	/**
	 * Release the page: drop the root view, pending messages, the running upgrade and the popup
	 */
	public void destroy() {
		// Clearing rootView makes the next getView call build the page again from scratch. Only
		// messages 106 and 101 are removed from the handler here.
		rootView = null;
		handler.removeMessages(106);
		handler.removeMessages(101);
		if (upgradeDictionary != null) {
			// Cancelling goes through upgradeDictionary, which requestUpgrade either created or
			// took from an already queued request.
			upgradeDictionary.cancel();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Post the result of the background work to the handler
	 * @param state result code
	 */
	@Override
	public void onResult(int state) {
		// The state code from the background work becomes arg1 of a 101 message, which
		// getMessageView later reads to pick an error view or to parse the fresh file. The message
		// is handed to a ViewMessageSender thread that is tracked in threads like the others.
		Message message = handler.obtainMessage();
		message.what = 101;
		message.arg1 = state;
		Thread thread = new ViewMessageSender(this, message);
		threads.add(thread);
		thread.start();
	}

	@Override
	public void onProcessing() {
	}

	@Override
	public void onError() {
	}

	/**
	 * stop the refresh indicator
	 */
	@Override
	public void onFinish() {
		// The null check lets this run safely before getView has created the refresh view.
		if (this.refreshView != null) {
			this.refreshView.finishRefresh();
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onRequestStarted() {
	}

	/**
	 * Show the result view and stop refreshing
	 * @param msg message
	 * @param gon view to show
	 */
	public void showResult(Message msg, View gon) {
		// The update time is stored on every call, even when there is no view to show. It is
		// written as the current time in milliseconds, as a decimal string.
		SettingManager.getInstance(context).setHotdictUpdateTime(Long.toString(System.currentTimeMillis()));
		if (gon != null) {
			// The scroll view holds a single child, so the old page or error view is removed
			// before the new one is added.
			scrollView.removeAllViews();
			scrollView.addView(gon);

			// Toasts appear only for message 101 with arg1 4 or 30. Message 106, which getView
			// also sends with arg1 4, never shows a toast.
			if (msg.what == 101) {
				if (msg.arg1 == 4) {
					Toast.makeText(context, this.appContext.getString(R.string.refresh_hotdict_success),
							Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == 30)  {
					Toast.makeText(context, this.appContext.getString(R.string.refresh_hotdict_vain), Toast.LENGTH_LONG).show();
				}
			}

		}

		// Unlike onFinish this has no null check on refreshView, so it depends on getView having
		// run first.
		refreshView.finishRefresh();
	}

	/**
	 * clear image loader
	 */
	public void clearImageLoader() {
		// The loader is created with the builder and never replaced here, so releasing it affects
		// every image view built from it.
		if(imageLoader != null) {
			imageLoader.release();
		}
	}

	/**
	 * @return root view
	 */
	public View getView() {
		// The page is built only on the first call or after destroy; later calls return the same
		// root without starting any new work.
		if (rootView == null) {
			LayoutInflater inflate = LayoutInflater.from(context);
			rootView = inflate.inflate(R.layout.hotdict_xml_show, null);
			connection = new InternetConnection(context, Environment.messageTmpXmlPath);
			refreshView = (RefreshableView) rootView.findViewById(R.id.refresh);
			refreshView.setRefreshListener(this);
			scrollView = (ScrollView) rootView.findViewById(R.id.sv);

			// The real display metrics replace the field defaults here. Density-based sizes
			// computed during parsing therefore depend on this running before any layout is
			// parsed.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			this.density = displayMetrics.density;
			this.screenWidth = displayMetrics.widthPixels;
			this.screenHeight = displayMetrics.heightPixels;
			// The popup fills the whole window in both directions; initController later passes it
			// to the popup controller.
			popupWindow = new PopupWindow(context);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			refreshView.setRefreshEnabled(false);

			// Marking the view as refreshing makes onRefresh ignore requests until showResult or
			// onFinish calls finishRefresh.
			refreshView.setRefreshing(true);
			File xmlFile = new File(Environment.hotdictDir + Environment.hotdictXmlName);
			// A cached file is shown first without touching the network; it is sent as message 106
			// with arg1 4 through a tracked ViewMessageThread. Without a file, a missing network
			// gives message 102 after 500 ms, and otherwise an upgrade is requested.
			if (xmlFile.exists()) {
				Message msg = handler.obtainMessage();
				msg.what = 106;
				msg.arg1 = 4;

				Thread thread = new ViewMessageThread(this, msg);
				threads.add(thread);
				thread.start();
			} else {
				if (!Environment.isNetworkAvailable(context)) {
					handler.sendEmptyMessageDelayed(102, 500);
				} else {
					this.requestUpgrade();
				}
			}
		}
		return rootView;
	}

	/**
	 * Start upgrading dictionary
	 */
	private void requestUpgrade() {
		// The wifi state is captured now because getMessageView uses it later. When a 101 result
		// with arg1 5 arrives, this flag picks between the wifi and transport error strings.
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiEnabled = manager.isWifiEnabled();
		// A request of type 4 is never queued twice. If BackgroundService already holds one, this
		// page attaches itself to it and resets it instead of building a new one.
		int index = BackgroundService.getInstance(context).indexOfType(4);
		if (index == -1) {
			upgradeDictionary = new UpgradeDictionary(this.context);
			upgradeDictionary.setForegroundListener(this);
			// The request and the UpgradeDictionary refer to each other. This builder is
			// registered as the foreground listener so onResult, onFinish and the other callbacks
			// reach it.
			request = Request.Builder.build(4, null, null, null, upgradeDictionary, false);
			upgradeDictionary.setRequest(request);
			index = BackgroundService.getInstance(context).insertRequest(1, request);
			// The type returned by getBackgroundRunningRequestType is not used, and the call is
			// made only when insertRequest returns an index above 0.
			if (index > 0) {
				BackgroundService.getInstance(context).getBackgroundRunningRequestType();
			}
		} else {
			request = BackgroundService.getInstance(context).findByType(4);
			if (request != null) {
				// The existing request's work process is cast to UpgradeDictionary so destroy can
				// cancel it. If findByType returns null, nothing is attached.
				upgradeDictionary = (UpgradeDictionary) request.getWorkProcess();
				request.addForegroundListener(this);
				request.reset();
			}
		}
	}

	/**
	 * @param in stream
	 * @return view
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public View parseLayout(InputStream in) throws IOException, ParserConfigurationException, SAXException {
		// The whole stream is parsed into a DOM tree first. Only direct children of the document
		// element are searched, and the first element named HotdictView or LinearLayout becomes
		// the page. Text and comment nodes are skipped by the Element check, and a root with
		// neither tag returns null.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(in);
		Element root = doc.getDocumentElement();

		NodeList children = root.getChildNodes();
		Element layout = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String tag = child.getNodeName();
			if (child instanceof Element && (tag.equals("HotdictView") || tag.equals("LinearLayout"))) {
				layout = (Element) child;
				break;
			}
		}
		return layout != null ? createLayout(layout) : null;
	}

	/**
	 * @param layout Element instance
	 * @return view
	 */
	public View createLayout(Element layout) {
		// For both accepted tags the width and height attributes must be present. getNamedItem
		// returns null for a missing attribute, so the following getNodeValue call would throw.
		LinearLayout linearLayout = new LinearLayout(context);
		if (layout.getNodeName().equals("HotdictView") || layout.getNodeName().equals("LinearLayout")) {
			boolean isBgColorImported = false;
			NamedNodeMap attrs = layout.getAttributes();
			final int width = ValueUtil.getLayout_Length(attrs.getNamedItem("android:layout_width").getNodeValue(),
					density);
			final int height = ValueUtil.getLayout_Length(attrs.getNamedItem("android:layout_height").getNodeValue(),
					density);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			// Attributes are applied in document order, and unknown names are ignored. A page
			// without a background attribute gets black.
			for (int i = 0; i < attrs.getLength(); i++) {
				final String name = attrs.item(i).getNodeName();
				final String value = attrs.item(i).getNodeValue();

				if (name.equals("android:id")) {
					linearLayout.setId(ValueUtil.convertStringToInt(value));
				} else if (name.equals("android:background")) {
					linearLayout.setBackgroundColor(ValueUtil.getColor(value));
					isBgColorImported = true;
				} else if (name.equals("android:orientation")) {
					linearLayout.setOrientation(ValueUtil.getLinearLayoutOrientation(value));
				}
			}
			if (isBgColorImported == false) {
				linearLayout.setBackgroundColor(Color.BLACK);
			}
		} else {
			// Any other tag gets a full-size black vertical layout with none of its attributes
			// applied.
			final int width = LinearLayout.LayoutParams.FILL_PARENT;
			final int height = LinearLayout.LayoutParams.FILL_PARENT;
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			linearLayout.setBackgroundColor(Color.BLACK);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
		}
		// The layout is registered before its children are parsed, because each child looks up its
		// parent's view in viewMap to attach itself.
		viewMap.put(layout, linearLayout);
		parseChildren(layout);
		return linearLayout;
	}

	/**
	 * @param parent parent
	 */
	public void parseChildren(Element parent) {
		// The walk is depth first and in document order, and whitespace and other non-element
		// nodes are skipped. Each element's view is created, registered and attached before its
		// own children are visited, so children always find their parent and siblings appear in
		// the order they are written. An element with an unknown tag creates no view but is still
		// descended into; its children then find no parent view and stay detached.
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				String tag = child.getNodeName();
				if (tag.equals("RelativeLayout")) {
					createRelativeLayout((Element) child);
				} else if (tag.equals("ImageView")) {
					createImageView((Element) child);
				} else if (tag.equals("TextView")) {
					createTextView((Element) child);
				} else if (tag.equals("View")) {
					createPlainView((Element) child);
				} else if (tag.equals("ImageButton")) {
					createImageButton((Element) child);
				} else if (tag.equals("AutoLineBreakView")) {
					createLineBreakView((Element) child);
				} else if (tag.equals("LinearLayout")) {
					createLinearLayout((Element) child);
				} else if (tag.equals("Button")) {
					createButton((Element) child);
				}
				parseChildren((Element) child);
			}
		}
	}

	/**
	 * @param element element whose parent view decides the params type
	 * @return layout params
	 */
	public ViewGroup.LayoutParams createLayoutParams(Element element) {
		// The params class follows the parent view's class, not the element's own tag. Children of
		// an AutoLineBreakView get plain RelativeLayout params with no margins or rules. Children
		// of a RelativeLayout get margins and rules, and children of a LinearLayout get margins
		// and weight. For any other parent type the result is null.
		ViewGroup.LayoutParams param = null;
		View parent = (View) viewMap.get(element.getParentNode());
		NamedNodeMap attrs = element.getAttributes();
		// Both size attributes are read without a null check, so an element lacking either one
		// makes this throw.
		final String width = attrs.getNamedItem("android:layout_width").getNodeValue();
		final String height = attrs.getNamedItem("android:layout_height").getNodeValue();
		if (parent instanceof AutoLineBreakView) {
			param = new RelativeLayout.LayoutParams(ValueUtil.getLayout_Length(width, density), ValueUtil
					.getLayout_Length(height, density));
		} else if (parent instanceof RelativeLayout) {
			param = new RelativeLayout.LayoutParams(ValueUtil.getLayout_Length(width, density), ValueUtil
					.getLayout_Length(height, density));
			applyRelativeParams(attrs, (RelativeLayout.LayoutParams) param);
		} else if (parent instanceof LinearLayout) {
			param = new LinearLayout.LayoutParams(ValueUtil.getLayout_Length(width, density), ValueUtil
					.getLayout_Length(height, density));
			applyLinearParams(attrs, (LinearLayout.LayoutParams) param);
		}
		return param;
	}

	/**
	 * @param element a linear layout element
	 */
	public void createLinearLayout(Element element) {
		// The size set here is replaced when the view is attached, since addView is given the
		// params built by createLayoutParams. Unlike the top layout, a nested LinearLayout gets no
		// default background.
		LinearLayout linearLayout = new LinearLayout(context);
		viewMap.put(element, linearLayout);
		NamedNodeMap attrs = element.getAttributes();

		final int width = ValueUtil.getLayout_Length(attrs.getNamedItem("android:layout_width").getNodeValue(), density);
		final int height = ValueUtil
				.getLayout_Length(attrs.getNamedItem("android:layout_height").getNodeValue(), density);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

		for (int i = 0; i < attrs.getLength(); i++) {
			final String name = attrs.item(i).getNodeName();
			final String value = attrs.item(i).getNodeValue();

			if (name.equals("android:id")) {
				linearLayout.setId(ValueUtil.convertStringToInt(value));
			} else if (name.equals("android:background")) {
				linearLayout.setBackgroundColor(ValueUtil.getColor(value));
			} else if (name.equals("android:orientation")) {
				linearLayout.setOrientation(ValueUtil.getLinearLayoutOrientation(value));
			}
		}

		View parent = (View) viewMap.get(element.getParentNode());
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(linearLayout, this.createLayoutParams(element));
		}
	}

	/**
	 * @param element ImageButton
	 */
	public void createImageButton(Element element) {
		ImageButton view = new ImageButton(context);
		viewMap.put(element, view);
		// The button starts invisible, and nothing in this method changes that. Only the
		// action_share attribute wires it up, with an image loading thread and a share click
		// listener.
		view.setVisibility(View.INVISIBLE);
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			final String name = attrs.item(i).getNodeName();
			final String value = attrs.item(i).getNodeValue();
			if (name.equals("android:id")) {
				view.setId(ValueUtil.convertStringToInt(value));
			} else if (name.equals("sogouime:action_share")) {
				// The image attributes are looked up by name rather than taken from the loop, so
				// they are found wherever they sit in the element. Either may be missing and is
				// then passed to ButtonImageLoadThread as null.
				String defaultImg = null, pressImg = null;
				Node defaultImgNode = attrs.getNamedItem("sogouime:default_img");
				if (defaultImgNode != null) {
					defaultImg = defaultImgNode.getNodeValue();
				}
				Node pressImgNode = attrs.getNamedItem("sogouime:pressed_img");
				if (pressImgNode != null) {
					pressImg = pressImgNode.getNodeValue();
				}
				Thread thread = new ButtonImageLoadThread(this, defaultImg, pressImg, view);
				threads.add(thread);
				thread.start();
				view.setOnClickListener(new ShareItemClickListener(this, attrs, value));
			}
		}

		View parent = (View) viewMap.get(element.getParentNode());
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(view, this.createLayoutParams(element));
		}
	}

	/**
	 * @param element button
	 */
	public void createButton(Element element) {
		Button button = new Button(context);
		viewMap.put(element, button);
		NamedNodeMap attrs = element.getAttributes();
		// The background resource comes from a fixed set of colour names. An unknown name and a
		// missing attribute both give the pale yellow background.
		Node item = attrs.getNamedItem("sogouime:button_image_color");
		if (item != null) {
			final String color = item.getNodeValue();
			if ("blue".equals(color)) {
				button.setBackgroundResource(R.drawable.btn_blue);
			} else if ("green".equals(color)) {
				button.setBackgroundResource(R.drawable.btn_green);
			} else if ("orange".equals(color)) {
				button.setBackgroundResource(R.drawable.btn_orange);
			} else if ("red".equals(color)) {
				button.setBackgroundResource(R.drawable.btn_red);
			} else if ("paleyellow".equals(color)) {
				button.setBackgroundResource(R.drawable.btn_paleyellow);
			} else {
				button.setBackgroundResource(R.drawable.btn_paleyellow);
			}
		} else {
			button.setBackgroundResource(R.drawable.btn_paleyellow);
		}

		for (int i = 0; i < attrs.getLength(); i++) {
			final String name = attrs.item(i).getNodeName();
			final String value = attrs.item(i).getNodeValue();
			if (name.equals("android:id")) {
				button.setId(ValueUtil.convertStringToInt(value));
			} else if (name.equals("android:text")) {
				button.setText(value);
			} else if (name.equals("android:textSize")) {
				// The text size is cast to int first, so a fractional size loses its fraction,
				// whereas createTextView passes the value unchanged.
				button.setTextSize((int) ValueUtil.getTextSize(value));
			} else if (name.equals("android:textColor")) {
				button.setTextColor(ValueUtil.getColor(value));
			} else if (name.equals("sogouime:action_share")) {
				button.setOnClickListener(new ShareItemAltClickListener(this, attrs, value));
			}
		}
		// Gravity is set after the attribute loop, so the text is always centred whatever the
		// attributes say.
		button.setGravity(Gravity.CENTER);

		View parent = (View) viewMap.get(element.getParentNode());
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(button, this.createLayoutParams(element));
		}
	}

	/**
	 * @param element view
	 */
	public void createPlainView(Element element) {
		// A plain View takes only a background colour; its size and margins come entirely from
		// createLayoutParams when it is attached.
		View view = new View(context);
		viewMap.put(element, view);
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			final String name = attrs.item(i).getNodeName();
			final String value = attrs.item(i).getNodeValue();
			if (name.equals("android:background")) {
				view.setBackgroundColor(ValueUtil.getColor(value));
			}
		}
		View parent = (View) viewMap.get(element.getParentNode());
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(view, this.createLayoutParams(element));
		}
	}

	/**
	 * @param element auto line break view
	 */
	public void createLineBreakView(Element element) {
		NamedNodeMap attrs = element.getAttributes();
		// Both child margins default to 15 dp converted to pixels with the screen density, so at
		// density 2.0 they are 30 px each. The two child margin attributes replace these values
		// when present.
		int marginWithLeft = (int) (15 * density);
		int marginWithTop = (int) (15 * density);

		Node item = attrs.getNamedItem("sogouime:child_layout_marginTop");
		if (item != null) {
			marginWithTop = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
		}

		item = attrs.getNamedItem("sogouime:child_layout_marginLeft");
		if (item != null) {
			marginWithLeft = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
		}

		// Only the margins are passed to the AutoLineBreakView; no id or background attribute is
		// applied to it.
		AutoLineBreakView view = new AutoLineBreakView(context, marginWithTop, marginWithLeft);
		viewMap.put(element, view);
		View parent = (View) viewMap.get(element.getParentNode());
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(view, this.createLayoutParams(element));
		}

	}

	/**
	 * @param nImage drawable resource id
	 * @return frame drawable
	 */
	Drawable createFrameDrawable(int nImage) {
		// Uses the same frame-over-image layering as createImageDrawable, but the image comes from
		// a resource id, which here is one of the loading placeholders.
		Resources res = this.appContext.getResources();
		Drawable image = res.getDrawable(nImage);
		Drawable frame = res.getDrawable(R.drawable.image_square_frame);
		Drawable[] layers = { image, frame };
		return new LayerDrawable(layers);
	}

	/**
	 * @param element image view
	 */
	public void createImageView(Element element) {
		// Attributes are applied in a fixed order because later steps read what earlier ones set.
		// The tag and size come first, the ad settings may override both, and only then is the
		// image requested from the loader.
		HotdictImageView view = new HotdictImageView(context);
		viewMap.put(element, view);
		NamedNodeMap attrs = element.getAttributes();
		Node item = attrs.getNamedItem("android:tag");
		if (item != null) {
			// The tag is set before loadIntoView is called and may be replaced for landscape ads
			// below. An element without the attribute gets an empty string rather than null.
			view.setTag(item.getNodeValue());
		} else {
			view.setTag("");
		}
		// With no img_size attribute the view gets size "1" and a required size from its layout
		// attributes. "1" does the same, and "2" sets size "2" with no required size. Any other
		// value leaves the view's size as HotdictImageView starts it.
		String imgSize = valueTwo;
		item = attrs.getNamedItem("sogouime:img_size");
		if (item != null) {
			imgSize = item.getNodeValue();
			if (valueOne.equals(imgSize)) {
				view.setImgSize(valueOne);
				applyImageSize(view, attrs);
			} else if (valueTwo.equals(imgSize)) {
				view.setImgSize(valueTwo);
			}
		} else {
			view.setImgSize(valueOne);
			applyImageSize(view, attrs);
		}

		item = attrs.getNamedItem("sogouime:imgad");
		// Ad images always use size "2". In landscape, an ad whose imgad_landscape_show is false
		// is hidden, and the method returns before loading, so the view is never added to its
		// parent. If that attribute is missing, the ad is shown.
		if (item != null && ValueUtil.convertStringToBoolean(item.getNodeValue())) {
			view.setImgAD(true);
			view.setImgSize(valueTwo);
			Configuration config = context.getResources().getConfiguration();
			int or = config.orientation;
			Node landscapeShosNode = attrs.getNamedItem("sogouime:imgad_landscape_show");
			if (landscapeShosNode != null && !ValueUtil.convertStringToBoolean(landscapeShosNode.getNodeValue())
					&& or == Configuration.ORIENTATION_LANDSCAPE) {
				view.setVisibility(View.GONE);
				return;
			}

			if (or == Configuration.ORIENTATION_LANDSCAPE) {
				Node landscapeImgNode = attrs.getNamedItem("sogouime:imgad_landscape_img");
				if (landscapeImgNode != null) {
					view.setTag(landscapeImgNode.getNodeValue());
				}
				// The landscape height is written back into the element's own layout_height
				// attribute, which changes the DOM tree itself. This is why createLayoutParams, at
				// the end of this method, reads the new value.
				landscapeImgNode = attrs.getNamedItem("sogouime:imgad_landscape_layout_height");
				if (landscapeImgNode != null && attrs.getNamedItem("android:layout_height") != null) {
					attrs.getNamedItem("android:layout_height").setNodeValue(landscapeImgNode.getNodeValue());
				}
			}

		}

		item = attrs.getNamedItem("sogouime:round_cornered");
		if (item != null) {
			view.setRoundCornered(ValueUtil.convertStringToBoolean(item.getNodeValue()));
		}

		// A bitmap returned at once is used straight away; otherwise a loading placeholder is
		// shown, large for size "2" and small otherwise. On both paths the image is wrapped in the
		// frame when the view is round cornered.
		Bitmap bm = imageLoader.loadIntoView(view, new HotdictImageCallback(this));
		if (bm != null) {
			if (view.isRoundCornered()) {
				view.setImageDrawable(createImageDrawable(bm, view.getImgSize()));
			} else {
				view.setImageBitmap(bm);
			}
		} else {
			int defId = R.drawable.loading_s;
			if (valueTwo.equals(view.getImgSize())) {
				defId = R.drawable.loading_b;
			}
			if (view.isRoundCornered()) {
				view.setImageDrawable(createFrameDrawable(defId));
			} else {
				view.setImageResource(defId);
			}
		}

		// Ads are scaled to fit inside the view keeping their proportions, while other images are
		// stretched to fill it exactly.
		if (view.isImgAD()) {
			view.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			view.setScaleType(ScaleType.FIT_XY);
		}

		for (int i = 0; i < attrs.getLength(); i++) {
			final String name = attrs.item(i).getNodeName();
			final String value = attrs.item(i).getNodeValue();
			if (name.equals("android:id")) {
				view.setId(ValueUtil.convertStringToInt(value));
			} else if (name.equals("sogouime:action_www")) {
				view.setOnClickListener(new WebsiteItemAltClickListener(this, attrs, value));
			} else if (name.equals("sogouime:action_download")) {
				view.setOnClickListener(new DownloadItemAltClickListener(this, attrs, value));
			} else if (name.equals("sogouime:action_bigimg")) {
				view.setOnClickListener(new BigImageClickListener(this, value));
			} else if (name.equals("sogouime:padding")) {
				// The padding array is read as top, bottom, left, right, because setPadding takes
				// left, top, right, bottom. A value parsed to {1, 2, 3, 4} therefore gives left 3,
				// top 1, right 4 and bottom 2.
				int pad[] = ValueUtil.getPadding(value, density);
				view.setPadding(pad[2], pad[0], pad[3], pad[1]);
			} else if (name.equals("sogouime:shape_stroke_width")) {
				// A stroke width makes this builder the view's touch listener. The stroke colour
				// and corner radius are stored on the view and read back in onTouch to draw the
				// pressed border.
				view.setOnTouchListener(this);
				view.setShapeStrokeWidth(value);

				item = attrs.getNamedItem("sogouime:shape_stroke_color");
				if (item != null) {
					view.setShapeStrokeColor(item.getNodeValue());
				}

				item = attrs.getNamedItem("sogouime:shape_corner_radius");
				if (item != null) {
					view.setShapeCornerRadius(item.getNodeValue());
				}
			}
		}

		View parent = (View) viewMap.get(element.getParentNode());
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(view, this.createLayoutParams(element));
		}
	}

	/**
	 * @param view image view
	 * @param attrs attrs
	 */
	public void applyImageSize(HotdictImageView view, NamedNodeMap attrs) {
		// A missing size attribute leaves 0, which is passed on as is.
		int width = 0;
		Node item = attrs.getNamedItem("android:layout_width");
		if (item != null) {
			width = ValueUtil.getLayout_Length(item.getNodeValue(), density);
		}

		int height = 0;
		item = attrs.getNamedItem("android:layout_height");
		if (item != null) {
			height = ValueUtil.getLayout_Length(item.getNodeValue(), density);
		}

		// fill_parent / wrap_content fall back to 100dp
		if (width == ViewGroup.LayoutParams.FILL_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			// For example, at density 1.5 a fill_parent or wrap_content width becomes 150 px.
			width = (int) (100.0F * density);
		}
		if (height == ViewGroup.LayoutParams.FILL_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			height = (int) (100.0F * density);
		}
		view.setRequireSize(width, height);
	}

	/**
	 * @param attrs attributes of the element
	 * @param params params to fill
	 */
	public void applyLinearParams(NamedNodeMap attrs, LinearLayout.LayoutParams params) {
		// The shared margin is applied first and each single-side attribute afterwards, so a
		// side-specific value wins. For example, layout_margin 10 with layout_marginTop 4 gives
		// top 4 and 10 on the other three sides.
		Node item = attrs.getNamedItem("android:layout_margin");
		if (item != null) {
			final int margin = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.setMargins(margin, margin, margin, margin);
		}

		item = attrs.getNamedItem("android:layout_marginBottom");
		if (item != null) {
			final int mb = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.bottomMargin = mb;
		}

		item = attrs.getNamedItem("android:layout_marginLeft");
		if (item != null) {
			final int ml = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.leftMargin = ml;
		}

		item = attrs.getNamedItem("android:layout_marginRight");
		if (item != null) {
			final int mr = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.rightMargin = mr;
		}

		item = attrs.getNamedItem("android:layout_marginTop");
		if (item != null) {
			final int mt = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.topMargin = mt;
		}

		// The weight is set only when the attribute is present; otherwise the weight from the
		// constructor is kept.
		item = attrs.getNamedItem("android:layout_weight");
		if (item != null) {
			params.weight = ValueUtil.convertFromStringToFloat(item.getNodeValue());
		}
	}

	/**
	 * @param attrs attributes of the element
	 * @param params params to fill
	 */
	public void applyRelativeParams(NamedNodeMap attrs, RelativeLayout.LayoutParams params) {
		// Margins follow the same order as in applyLinearParams, with side-specific values
		// overriding the shared one.
		Node item = attrs.getNamedItem("android:layout_margin");
		if (item != null) {
			final int margin = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.setMargins(margin, margin, margin, margin);
		}

		item = attrs.getNamedItem("android:layout_marginBottom");
		if (item != null) {
			final int mb = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.bottomMargin = mb;
		}

		item = attrs.getNamedItem("android:layout_marginLeft");
		if (item != null) {
			final int ml = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.leftMargin = ml;
		}

		item = attrs.getNamedItem("android:layout_marginRight");
		if (item != null) {
			final int mr = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.rightMargin = mr;
		}

		item = attrs.getNamedItem("android:layout_marginTop");
		if (item != null) {
			final int mt = ValueUtil.convertFromDPorDIPorPXtoPX(item.getNodeValue(), density);
			params.topMargin = mt;
		}

		// Rules that point at a sibling turn the attribute into an id with convertStringToInt, the
		// same conversion used for android:id. A reference therefore matches only a sibling whose
		// id text converts to the same number.
		item = attrs.getNamedItem("android:layout_above");
		if (item != null) {
			params.addRule(RelativeLayout.ABOVE, ValueUtil.convertStringToInt(item.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_alignBaseline");
		if (item != null) {
			params.addRule(RelativeLayout.ALIGN_BASELINE, ValueUtil.convertStringToInt(item.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_alignBottom");
		if (item != null) {
			params.addRule(RelativeLayout.ALIGN_BOTTOM, ValueUtil.convertStringToInt(item.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_alignLeft");
		if (item != null) {
			params.addRule(RelativeLayout.ALIGN_LEFT, ValueUtil.convertStringToInt(item.getNodeValue()));
		}

		// The alignParent and center rules take their value from convertBoolForRelativeLayout
		// instead of an id.
		item = attrs.getNamedItem("android:layout_alignParentBottom");
		if (item != null) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ValueUtil.convertBoolForRelativeLayout(item
					.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_alignParentLeft");
		if (item != null) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ValueUtil.convertBoolForRelativeLayout(item
					.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_alignParentRight");
		if (item != null) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ValueUtil.convertBoolForRelativeLayout(item
					.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_alignParentTop");
		if (item != null) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, ValueUtil.convertBoolForRelativeLayout(item
					.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_alignRight");
		if (item != null) {
			params.addRule(RelativeLayout.ALIGN_RIGHT, ValueUtil.convertStringToInt(item.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_alignTop");
		if (item != null) {
			params.addRule(RelativeLayout.ALIGN_TOP, ValueUtil.convertStringToInt(item.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_below");
		if (item != null) {
			params.addRule(RelativeLayout.BELOW, ValueUtil.convertStringToInt(item.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_centerHorizontal");
		if (item != null) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, ValueUtil.convertBoolForRelativeLayout(item
					.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_centerInParent");
		if (item != null) {
			params.addRule(RelativeLayout.CENTER_IN_PARENT, ValueUtil.convertBoolForRelativeLayout(item
					.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_centerVertical");
		if (item != null) {
			params.addRule(RelativeLayout.CENTER_VERTICAL, ValueUtil.convertBoolForRelativeLayout(item
					.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_toLeftOf");
		if (item != null) {
			params.addRule(RelativeLayout.LEFT_OF, ValueUtil.convertStringToInt(item.getNodeValue()));
		}

		item = attrs.getNamedItem("android:layout_toRightOf");
		if (item != null) {
			params.addRule(RelativeLayout.RIGHT_OF, ValueUtil.convertStringToInt(item.getNodeValue()));
		}
	}

	/**
	 * @param element relative layout
	 */
	public void createRelativeLayout(Element element) {
		// A RelativeLayout takes only an id and a background here. Its size, margins and rules
		// come from createLayoutParams, based on its own parent.
		RelativeLayout rl = new RelativeLayout(context);
		viewMap.put(element, rl);
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			final String name = attrs.item(i).getNodeName();
			final String value = attrs.item(i).getNodeValue();

			if (name.equals("android:id")) {
				rl.setId(ValueUtil.convertStringToInt(value));
			} else if (name.equals("android:background")) {
				rl.setBackgroundColor(ValueUtil.getColor(value));
			}
		}

		View parent = (View) viewMap.get(element.getParentNode());
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(rl, this.createLayoutParams(element));
		}
	}

	/**
	 * @param element text view
	 */
	public void createTextView(Element element) {
		TextView view = new TextView(context);
		viewMap.put(element, view);
		NamedNodeMap attrs = element.getAttributes();
		// The text is set before the loop because the link actions below wrap whatever text the
		// view already holds. An element without text shows a warning string instead.
		Node item = attrs.getNamedItem("android:text");
		if (item != null) {
			view.setText(item.getNodeValue());
		} else {
			view.setText("Warning: Please add the attr " + "\'" + "text" + "\'");
		}

		for (int i = 0; i < attrs.getLength(); i++) {
			final String name = attrs.item(i).getNodeName();
			final String value = attrs.item(i).getNodeValue();
			if (name.equals("android:id")) {
				view.setId(ValueUtil.convertStringToInt(value));
			} else if (name.equals("android:textSize")) {
				view.setTextSize(ValueUtil.getTextSize(value));
			} else if (name.equals("android:textColor")) {
				view.setTextColor(ValueUtil.getColor(value));
			} else if (name.equals("android:textStyle")) {
				view.setTypeface(null, ValueUtil.getTextStyle(value));
				// For a style containing bold, the paint is also set to fake bold, so the text
				// looks bold even when the typeface has no bold face.
				if (value != null && value.contains("bold"))
					view.getPaint().setFakeBoldText(true);
			} else if (name.equals("sogouime:action_www")) {
				// The normalised URL is wrapped around the current text as an anchor. With
				// dialog_show equal to "1", a click listener handles the tap; otherwise
				// LinkMovementMethod lets the span open the link directly.
				final String url = CommonUtil.makeUrlLegal(value);
				CharSequence text = view.getText();
				String content = "<a href=\"" + url + "\">" + text + "</a>";
				view.setText(Html.fromHtml(content));
				item = attrs.getNamedItem("sogouime:dialog_show");
				if (item != null && item.getNodeValue().equals("1")) {
					view.setOnClickListener(new WebsiteItemClickListener(this, attrs, value));
				} else {
					view.setMovementMethod(LinkMovementMethod.getInstance());
				}
			} else if (name.equals("sogouime:action_download")) {
				// Download links are built the same way as web links and differ only in the
				// listener used when a dialog is requested.
				final String url = CommonUtil.makeUrlLegal(value);
				CharSequence text = view.getText();
				String content = "<a href=\"" + url + "\">" + text + "</a>";
				view.setText(Html.fromHtml(content));

				item = attrs.getNamedItem("sogouime:dialog_show");
				if (item != null && item.getNodeValue().equals("1")) {
					view.setOnClickListener(new DownloadItemClickListener(this, attrs, value));
				} else {
					view.setMovementMethod(LinkMovementMethod.getInstance());
				}
			} else if (name.equals("android:textColorLink")) {
				view.setLinkTextColor(ValueUtil.getColor(value));
			} else if (name.equals("sogouime:bg_color")) {
				// The background becomes a filled rectangle in the given colour. Its corner radius
				// comes from bg_corner_radius, and the corners stay square when that attribute is
				// missing.
				GradientDrawable gd = new GradientDrawable();
				gd.setShape(GradientDrawable.RECTANGLE);
				gd.setColor(ValueUtil.getColor(value));

				item = attrs.getNamedItem("sogouime:bg_corner_radius");
				if (item != null) {
					gd.setCornerRadius(ValueUtil.convertFromStringToFloat(item.getNodeValue()));
				} else {
					gd.setCornerRadius(0);
				}

				view.setBackgroundDrawable(gd);
			} else if (name.equals("sogouime:padding")) {
				int pad[] = ValueUtil.getPadding(value, density);
				view.setPadding(pad[2], pad[0], pad[3], pad[1]);
			}
		}
		View parent = (View) viewMap.get(element.getParentNode());
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(view, this.createLayoutParams(element));
		}
	}

	/**
	 * Handle a click, asking for confirmation first when the node requests a dialog
	 * @param vNode view node
	 * @param action action
	 * @param url url
	 */
	public void handleClick(NamedNodeMap vNode, final String action, final String url) {
		// Only the exact value "1" asks for a confirmation dialog, whose title and message default
		// to empty strings. The OK button runs the action through DialogActionListener, and Cancel
		// just closes the dialog. Any other value, or no attribute at all, runs the action at
		// once.
		Node dialogShowNode = vNode.getNamedItem("sogouime:dialog_show");
		// if to show dialog
		if (dialogShowNode != null && dialogShowNode.getNodeValue().equals("1")) {
			/* dialog title */
			String dialogTitle = "";
			Node dialogTitleNode = vNode.getNamedItem("sogouime:dialog_title");
			if (dialogTitleNode != null) {
				dialogTitle = dialogTitleNode.getNodeValue();
			}
			/* dialog content */
			String dialogContent = "";
			Node dialogContentNode = vNode.getNamedItem("sogouime:dialog_content");
			if (dialogContentNode != null) {
				dialogContent = dialogContentNode.getNodeValue();
			}
			/* show dialog */
			new AlertDialog.Builder(this.context)
					.setTitle(dialogTitle)
					.setMessage(dialogContent)
					.setPositiveButton(appContext.getString(R.string.ok), new DialogActionListener(this, action,
							url)).setNegativeButton(appContext.getString(R.string.cancel), null).show();
		} else {
			// handle action
			handleAction(action, url);
		}
	}

	/**
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View view = v;
		// Only image views are handled, and only those registered in createImageView because of a
		// stroke width. While a finger is down or moving, a bordered rectangle is drawn as the
		// background; lifting, cancelling or leaving removes it.
		if (v instanceof HotdictImageView) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN :
				case MotionEvent.ACTION_MOVE :
					GradientDrawable gd = new GradientDrawable();
					gd.setShape(GradientDrawable.RECTANGLE);
					// The corner radius and stroke colour are stored as strings and parsed again
					// on every event. The stroke width is converted to pixels using the screen
					// density.
					gd.setCornerRadius(ValueUtil.convertFromStringToFloat(((HotdictImageView) v).getShapeCornerRadius()));
					gd.setStroke(ValueUtil.convertFromDPorDIPorPXtoPX(((HotdictImageView) v).getShapeStrokeWidth(),
							density), ValueUtil.getColor(((HotdictImageView) v).getShapeStrokeColor()));
					view.setBackgroundDrawable(gd);
					break;
				case MotionEvent.ACTION_OUTSIDE :
				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL :
					view.setBackgroundDrawable(null);
					break;
				default :
					break;
			}
		}
		// Returning false leaves the event unconsumed, so the view's click listener still receives
		// the tap.
		return false;
	}

	/**
	 * handle action
	 * @param action action
	 * @param url url
	 */
	void handleAction(final String action, final String url) {
		// Web and download actions open the normalised URL with ACTION_VIEW. Share sends the value
		// as plain text through a chooser, and any other action string does nothing.
		if (action.equals("sogouime:action_www") || action.equals("sogouime:action_download")) {
			final String newUrl = CommonUtil.makeUrlLegal(url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
			this.context.startActivity(intent);
		} else if (action.equals("sogouime:action_share")) {
			Intent share = new Intent(Intent.ACTION_SEND);
			// For sharing, the attribute value held in url is sent as the shared text rather than
			// opened.
			share.putExtra(Intent.EXTRA_TEXT, url);
			share.setType("text/plain");
			this.context.startActivity(Intent.createChooser(share, appContext.getString(R.string.hotdict_share)));
		}
	}

	/**
	 * handle key event
	 * @param keyCode key code
	 * @param event event
	 * @return if to make the event handled
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always cancels loading in the popup controller, but the event is consumed only
			// when it also closes a visible popup. Otherwise false lets the caller handle it.
			if (popupController != null) popupController.cancelLoading();
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				return true;
			}
		}
		return false;
	}

	/**
	 * cancel threads
	 */
	public void cancelThreads() {
		// Every thread ever added is interrupted, since the list is never cleared; interrupting a
		// thread that has already ended has no effect.
		for (int i = 0; i < threads.size(); i++) {
			Thread thread = (Thread) threads.get(i);
			if (thread != null) thread.interrupt();
		}

		if (imageLoader != null) {
			imageLoader.cancelLoading();
		}
	}

	/**
	 * @see com.sohu.inputmethod.settings.hotdict.RefreshableView.RefreshListener#onRefresh(com.sohu.inputmethod.settings.hotdict.RefreshableView)
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		// A refresh already in progress ignores the request. Without a network, a 102 message
		// carrying the error text in obj is posted after 500 ms. getMessageView, however, builds
		// that view from the string resource and does not read obj.
		if (!refreshView.isRefreshing()) {
			refreshView.setRefreshing(true);
			if (!Environment.isNetworkAvailable(context)) {
				Message message = handler.obtainMessage();
				message.what = 102;
				message.obj = appContext.getString(R.string.operation_error_net);
				handler.sendMessageDelayed(message, 500);
			} else {
				this.requestUpgrade();
			}
		}
	}
}
