/*
 * Pager adapter that shows one fragment per page and keeps fragments alive by detaching them
 * rather than removing them. During an update pass, instantiateItem and destroyItem queue attach,
 * add and detach steps on one lazily begun shared transaction, which finishUpdate commits and runs
 * at once. Fragments are found again by a tag built from the container id and position, so a page
 * reuses its earlier fragment.
 */
package unnamed;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentTabPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Transaction open for the current update pass; null when nothing is queued.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Fragment last marked primary, or null before the first setPrimaryItem call.
     */
    private Fragment currentPrimaryItem = null;

    public FragmentTabPagerAdapter(FragmentManager pFragmentManager) {
        this.fragmentManager = pFragmentManager;
    }

    /**
     * Called only when no fragment with the page's tag exists yet, so it must supply the fragment
     * for that position.
     */
    public abstract Fragment getItem(int position);

    /**
     * Builds the tag under which the fragment of a page is stored.
     */
    private static String makeFragmentName(int pViewId, int pIndex) {
        return "android:switcher:" + pViewId + ":" + pIndex;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        String name = makeFragmentName(container.getId(), position);
        // Example: container id 7 at position 2 looks up tag android:switcher:7:2; a hit is
        // reattached, a miss is built by getItem and added under that tag.
        Fragment fragment = this.fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            this.currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            this.currentTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
        }
        // Every page except the current primary gets false for both menu visibility and user-visible hint.
        if (fragment != this.currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        this.currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int pPosition, Object pObject) {
        Fragment lFragment = (Fragment) pObject;
        // Only a change of primary page moves the menu and hint flags: the old page loses both and
        // the new one, if not null, gains both.
        if (lFragment != this.currentPrimaryItem) {
            if (this.currentPrimaryItem != null) {
                this.currentPrimaryItem.setMenuVisibility(false);
                this.currentPrimaryItem.setUserVisibleHint(false);
            }
            if (lFragment != null) {
                lFragment.setMenuVisibility(true);
                lFragment.setUserVisibleHint(true);
            }
            this.currentPrimaryItem = lFragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            this.currentTransaction.commit();
            this.currentTransaction = null;
            // Running the committed work at once applies the queued steps before this call returns
            // instead of later.
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No page state is saved, and restoreState ignores whatever it receives.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
