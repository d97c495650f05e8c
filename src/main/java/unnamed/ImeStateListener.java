/*
 * Callbacks for an IME reset and for a change of its enabled state.
 */
package unnamed;

public interface ImeStateListener {
	public void onReset();
	public void onEnabledChanged(boolean handler);
}
