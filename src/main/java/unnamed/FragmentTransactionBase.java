package unnamed;

import android.support.v4.app.Fragment;

/**
 * Fragment Transaction API wrapper class.
 */
public abstract class FragmentTransactionBase {

	/**
	 * Adds a fragment to a container.
	 */
	public abstract FragmentTransactionBase add(int containerViewId,
			Fragment fragment, String tag);

	/**
	 * Detach and attach return the wrapper type, so several calls can be chained before commit.
	 */
	public abstract FragmentTransactionBase detach(Fragment fragment);

	public abstract FragmentTransactionBase attach(Fragment fragment);

	/**
	 * Schedules a commit of this transaction.
	 * 
	 */
	public abstract int commit();
}
