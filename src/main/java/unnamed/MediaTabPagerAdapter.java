/*
 * Keeps a TabHost and an InnerViewPager in step: the constructor registers this object as the
 * pager's adapter and as listener on both, so a tab change moves the pager and a page change moves
 * the tab. Each added tab records its fragment class and arguments in a TabInfo, and getItem
 * builds a fragment from that record. lockPaging detaches both listeners and disables swiping
 * until unlockPaging is called for the same tab. selectedTabView remembers which tab view is
 * currently marked selected.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.multimedia.InnerViewPager;

import java.util.ArrayList;

public class MediaTabPagerAdapter extends FragmentTabPagerAdapter implements
        ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
    /**
     * Raw list of TabInfo indexed by pager position; entries are appended in the same order tabs
     * are added to the TabHost.
     */
    private final ArrayList tabs = new ArrayList();
    private final Context context;
    private final TabHost tabHost;
    private final InnerViewPager viewPager;
    private View selectedTabView;
    /**
     * -1 means unlocked; otherwise it holds the tab index that locked paging.
     */
    private int lockedPosition = -1;

    public MediaTabPagerAdapter(FragmentActivity activity, TabHost tabHost, InnerViewPager pager) {
        super(activity.getSupportFragmentManager());
        context = activity;
        this.tabHost = tabHost;
        this.viewPager = pager;
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    // page selected: move the tab host along without letting the tabs take focus
    @Override
    public void onPageSelected(int position) {
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // setCurrentTab can fire onTabChanged, which then points the pager at the position it
        // already shows.
        tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The TabHost takes its tab content from TabContentFactory, while the pager supplies the
        // fragment for this position.
        tabSpec.setContent(new TabContentFactory(context));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clss, args);
        tabs.add(info);
        tabHost.addTab(tabSpec);
        // notifyDataSetChanged lets the pager pick up the larger count returned by getCount.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = (TabInfo) tabs.get(position);
        // A new fragment is created from the stored class name and arguments on every call; the
        // adapter keeps no reference to it.
        return Fragment.instantiate(context, info.fragmentClass.getName(),
                info.arguments);
    }
    
    public void lockPaging(int lockTab)
    {
        // A second lock while one is held is ignored, so the first locking tab stays recorded.
        if (lockedPosition != -1)
        {
            return;
        }
        lockedPosition = lockTab;
		// Disconnect the tab change listener
		tabHost.setOnTabChangedListener(null);
		this.viewPager.setOnPageChangeListener(null);
		// Disable page scrolling
		this.viewPager.setmDisablePaging(true);
    }
    
    public void unlockPaging(int newTab)
    {
		// Only the locking tab can unlock, or any tab when nothing is locked; e.g. locked by tab
		// 1, unlockPaging(0) returns unchanged while unlockPaging(1) restores both listeners and
		// swiping.
		if (lockedPosition != -1 && lockedPosition != newTab)
		{
			return;
		}
    	lockedPosition = -1;
		// Reconnect the tab change listener
        tabHost.setOnTabChangedListener(this);
        this.viewPager.setOnPageChangeListener(this);
		// Enable page scrolling
		this.viewPager.setmDisablePaging(false);
    }
    
	@Override
	public void onTabChanged(String tag) {
	    // Clears the selected state on the previous tab view and its root_id and LLContent
	    // children before marking the new current tab.
	    if(selectedTabView!=null){
            selectedTabView.findViewById(R.id.root_id).setSelected(false);
            selectedTabView.findViewById(R.id.LLContent).setSelected(false);
            selectedTabView.setSelected(false);
        }
	    int position = tabHost.getCurrentTab();
	    selectedTabView = tabHost.getCurrentTabView();
	    selectedTabView.findViewById(R.id.root_id).setSelected(true);
	    selectedTabView.findViewById(R.id.LLContent).setSelected(true);
	    selectedTabView.setSelected(true);
	    // Moving the pager can call onPageSelected, which sets the tab host to the tab it already
	    // shows.
	    viewPager.setCurrentItem(position);
	}
	
	/**
	 * Static accessor that lets other code replace the remembered tab view, e.g. with null so the
	 * next onTabChanged skips the deselect step; returns the view it was given.
	 */
	public static View setSelectedTabView(MediaTabPagerAdapter mediaTabPagerAdapter, View view) {
        mediaTabPagerAdapter.selectedTabView = view;
        return view;
    }
}
