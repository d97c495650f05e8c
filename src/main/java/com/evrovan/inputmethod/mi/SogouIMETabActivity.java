/*
 * Hosts three pages (theme list, hot dictionary and cell dictionary) in one content area and shows
 * one at a time. Each show method marks its tab image selected, builds or reuses that page's view,
 * swaps it into showLayout in place of currentView and records the index in currentTab. Launch and
 * new intents pick the tab through the select_tab extra. Lifecycle, key and configuration
 * callbacks are forwarded to whichever page currentTab names.
 */
package com.evrovan.inputmethod.mi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.CellDictManagerTab;
import com.sohu.inputmethod.settings.InstallThemeService;

import java.lang.reflect.Field;

import unnamed.HotdictPageBuilder;
import unnamed.OpenSettingsClickListener;
import unnamed.TabClickListener;
import unnamed.ThemeListManager;

/**
 *  Tab activity hosting the theme, hot dictionary and cell dictionary pages
 *
 */
public class SogouIMETabActivity extends Activity {
   private final String logTag = "--SogouIMETabActivity";

   private final boolean isDirty = false;

   private RelativeLayout showLayout = null;
   private RelativeLayout tabLayout = null;
   private RelativeLayout tabTitle = null;

   private ImageView themeTabImage  = null;
   private ImageView hotDictTabImage = null;
   private ImageView cellDictTabImage  = null;

   private ThemeListManager themeTabView = null;

   private CellDictManagerTab cellDictTab = null;
   private HotdictPageBuilder hotDictTab = null;

   /**
    * The page view now attached to showLayout. It is null until the first tab is shown and is
    * removed before another page is added.
    */
   private View currentView   = null;

   /**
    * Cached page view. A non-null value lets the show methods reuse the page instead of building
    * it again.
    */
   private View themeView = null;
   private View hotDictView  = null;

   private View cellDictView  = null;
   /**
    * Index of the shown page: 0 theme, 1 hot dictionary, 2 cell dictionary. Every lifecycle switch
    * below branches on it.
    */
   private int  currentTab    = 0;

   View.OnClickListener titleClickListener;
   View.OnClickListener tabClickListener;

   /**
    * Static pass-throughs expose the private tab state and show methods to code that holds an
    * instance.
    */
   public static ThemeListManager getThemeTabView(SogouIMETabActivity instance) {
      return instance.themeTabView;
   }

   public static void openThemeTab(SogouIMETabActivity instance, Intent intent) {
      instance.showThemeTab(intent);
   }

   public static void openHotDictTab(SogouIMETabActivity instance) {
      instance.showHotDictTab();
   }

   public static void openCellDictTab(SogouIMETabActivity instance, Intent intent) {
      instance.showCellDictTab(intent);
   }

   public static int getCurrentTab(SogouIMETabActivity instance) {
      return instance.currentTab;
   }

   /**
    * The listeners are built here with a reference to this activity, but they are only attached to
    * views in onCreate.
    */
   public SogouIMETabActivity() {
   	super();
   	titleClickListener = new OpenSettingsClickListener(this);
      tabClickListener = new TabClickListener(this);

   }

   /**
    * Marks exactly one of the three tab images selected. Any index other than 0, 1 or 2 leaves the
    * images unchanged.
    */
   private void updateTabSelection(int select) {
      switch (select) {
      case 0:
         themeTabImage.setSelected(true);
         hotDictTabImage.setSelected(false);
         cellDictTabImage.setSelected(false);
         break;

      case 1:
         themeTabImage.setSelected(false);
         hotDictTabImage.setSelected(true);
         cellDictTabImage.setSelected(false);
         break;

      case 2:
         themeTabImage.setSelected(false);
         hotDictTabImage.setSelected(false);
         cellDictTabImage.setSelected(true);
         break;

      default:
         break;
      }
   }

   /**
    * Switch to different tabs.
    *
    * @param tab tab index
    * @param intent received intent
    */
   private void switchToTab(int tab, Intent intent) {
      // The intent is passed on to a page only when its install flag is true, so a plain launch
      // shows the page without acting on the intent's extras. The intent must not be null, and an
      // index outside 0 to 2 shows nothing.
      switch (tab) {
      case 0:
         if (intent.getBooleanExtra("install_theme", false)) {
            showThemeTab(intent);
         } else {
            showThemeTab(null);
         }
         break;

      case 1:
         showHotDictTab();
         break;

      case 2:
         if (intent.getBooleanExtra("install_celldict", false)) {
            showCellDictTab(intent);
         } else {
            showCellDictTab(null);
         }
         break;

      default:
         break;
      }
   }

   // //------------ Theme Tab ------------------//
   private void showThemeTab(Intent intent) {
      updateTabSelection(0);
      // The theme view is rebuilt when none is cached, when an intent must be acted on, or when
      // the manager reports an orientation change. Otherwise the cached view is only refreshed.
      if (themeView == null || intent != null || themeTabView.isOrientationChanged()) {
         themeView = themeTabView.createView(intent);
      } else {
         themeTabView.onResumeRefresh();
      }

      // The old page must leave showLayout first. Re-adding a view that still has a parent, as
      // when the theme tab is shown twice in a row, makes addView throw IllegalStateException.
      if (currentView != null) {
         showLayout.removeView(currentView);
      }

      showLayout.addView(themeView);
      currentView = themeView;
      currentTab = 0;
   }

   // //------------ Hotdict Tab ----------------//
   private void showHotDictTab() {
      updateTabSelection(1);
      if (hotDictView == null) {
         hotDictView = hotDictTab.getView();
      }

      if (currentView != null) {
         showLayout.removeView(currentView);
      }

      // -1 is MATCH_PARENT, so the hot dictionary page fills showLayout in both directions.
      showLayout.addView(hotDictView, -1, -1);
      currentView = hotDictView;
      currentTab = 1;
   }

   //------------- Cell dictionary tab ----------------//
   private void showCellDictTab(Intent intent) {
      updateTabSelection(2);
      // The cell dictionary page is built once with the intent. Later visits hand it the new
      // intent, which may be null, and leave any selection mode.
      if (cellDictView == null) {
         cellDictTab = new CellDictManagerTab(this, intent);
         cellDictView = cellDictTab.getRootView();
      } else {
         cellDictTab.receiveIntent(intent);
         cellDictTab.exitSelectionMode();
      }

      if (currentView != null) {
         showLayout.removeView(currentView);
      }

      showLayout.addView(cellDictView);
      currentView = cellDictView;
      currentTab = 2;
   }

   private void logDebug(String log) {
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // The tab bar and title are hidden only in landscape while Environment.deviceMode is false,
      // the same test onCreate applies.
      if (Environment.deviceMode || newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
         tabLayout.setVisibility(View.VISIBLE);
         tabTitle.setVisibility(View.VISIBLE);
      } else {
         tabLayout.setVisibility(View.GONE);
         tabTitle.setVisibility(View.GONE);
      }
      // The theme and hot dictionary pages are thrown away and rebuilt for the new configuration
      // by clearing their cached view before calling the show method. The cell dictionary page
      // handles the change itself.
      switch (currentTab) {
      case 0: {
         themeView = null;
         themeTabView.dismissDialogsAndStop();
         showThemeTab(null);
      }
         break;

      case 1: {
         hotDictView = null;
         hotDictTab.destroy();
         showHotDictTab();
      }
         break;

      case 2:
         cellDictTab.onConfigurationChanged();
         break;
      default:
         break;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
   	super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.sogou_tab);

      Environment.initInstance(getApplicationContext());

      ImageView settings = (ImageView) findViewById(R.id.setting_title_image);
      settings.setOnClickListener(titleClickListener);

      tabTitle = (RelativeLayout) findViewById(R.id.tab_title);
      showLayout = (RelativeLayout) findViewById(R.id.show_layout);
      tabLayout = (RelativeLayout) findViewById(R.id.tab_layout);

      themeTabImage = (ImageView) findViewById(R.id.tab_theme_image);
      hotDictTabImage= (ImageView) findViewById(R.id.tab_hotdict_image);
      cellDictTabImage = (ImageView) findViewById(R.id.tab_celldict_image);

      // Each tab image's id is replaced by its tab index, the numbering used by
      // updateTabSelection, switchToTab and currentTab, and all three share one click listener.
      themeTabImage.setId(0);
      themeTabImage.setOnClickListener(tabClickListener);
      hotDictTabImage.setId(1);
      hotDictTabImage.setOnClickListener(tabClickListener);
      cellDictTabImage.setId(2);
      cellDictTabImage.setOnClickListener(tabClickListener);

      if (Environment.deviceMode
            || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
         tabLayout.setVisibility(View.VISIBLE);
         tabTitle.setVisibility(View.VISIBLE);
      } else {
         tabLayout.setVisibility(View.GONE);
         tabTitle.setVisibility(View.GONE);
      }

      // The page helpers must exist before switchToTab, which calls into them. A missing
      // select_tab extra opens the theme tab.
      themeTabView = new ThemeListManager(this);
      hotDictTab = new HotdictPageBuilder(this);

      Intent intent = getIntent();
      int tab = intent.getIntExtra("select_tab", 0);
      switchToTab(tab, intent);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      stopService(new Intent(SogouIMETabActivity.this, InstallThemeService.class));
      // Each page helper is released and its field cleared, so the activity keeps no page objects
      // after destruction.
      themeView = null;
      if (themeTabView != null) {
         themeTabView.releaseViews();
         themeTabView.destroy();
         themeTabView = null;
      }

      hotDictView = null;
      if (hotDictTab != null) {
         hotDictTab.clearImageLoader();
         hotDictTab = null;
      }

      cellDictView = null;
      if (cellDictTab != null) {
         cellDictTab.onDestroy();
         cellDictTab = null;
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
   	// Swallow the menu key when its event flags have bit 0x80 set, or when they cannot be read
   	if (keyCode == KeyEvent.KEYCODE_MENU) {
   		boolean mHasPermanentMenu = true;
   		try {
   			Field mHasPermanent = event.getClass().getDeclaredField("mFlags");
   			mHasPermanent.setAccessible(true);
   			int flags = mHasPermanent.getInt(event);
   			mHasPermanentMenu = (flags & 0x80) != 0;
   		} catch (Exception e) {
   			System.err.println(e);
   		}
   		if (mHasPermanentMenu) return true;
   	}

      // Keys not consumed above go to the current page's handler for the theme and hot dictionary
      // tabs. The cell dictionary tab gets none, and unhandled keys fall through to the default
      // Activity handling.
      switch (currentTab) {
      case 0:
         if (themeTabView.handleKeyEvent(keyCode, event)) {
            return true;
         }
         break;
      case 1:
         if (hotDictTab.handleKeyEvent(keyCode, event)) {
            return true;
         }
         break;
      default:
         break;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      logDebug("onNewIntent is called");
      // Without select_tab the tab already shown is kept, so a new intent carrying only an install
      // flag is applied to the current page.
      int tab = intent.getIntExtra("select_tab", currentTab);

      switchToTab(tab, intent);
      super.onNewIntent(intent);
   }

   @Override
   protected void onPause() {
      super.onPause();

      // Only the theme and cell dictionary pages react to pause. The hot dictionary page has no
      // pause step.
      switch (currentTab) {
      case 0:
         if (themeTabView != null) {
            themeTabView.dismissOnPause();
         }
         break;

      case 2:
         if (cellDictTab != null) {
            cellDictTab.onPause();
         }
         break;
      default:
         break;
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      logDebug("[[onResume]]");
      switch (currentTab) {
      case 0:
         themeTabView.onResumeRefresh();
         break;

      case 2:
         cellDictTab.onMediaMounted();
         break;
      default:
         break;
      }
   }

   @Override
   public void onStop() {
      // Pages are told to hide or cancel their threads before super.onStop runs.
      switch (currentTab) {
      case 0:
         themeTabView.onHideTab();
         break;

      case 1:
         if (hotDictTab != null) {
            hotDictTab.cancelThreads();
         }
         break;
      default:
         break;
      }

      super.onStop();
   }

   @Override
   public void onUserLeaveHint() {
      // When the user leaves the activity, all BackgroundService work is cancelled.
      BackgroundService.getInstance(getApplicationContext()).cancelAll();
      super.onUserLeaveHint();
   }
}
