/*
 * Runs the page builder's connection execute call off the UI thread.
 */
package unnamed;

class UpdateThread extends Thread {

	final HotdictPageBuilder owner;

	UpdateThread(HotdictPageBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.connection.execute();
	}

}
