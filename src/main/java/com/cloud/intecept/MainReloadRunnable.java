package com.cloud.intecept;

/**
 * Runs the same steps as MainRefreshRunnable: the item click first, then the delayed refresh.
 */
final class MainReloadRunnable implements Runnable {
	final Main main;
	MainReloadRunnable(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		main.settingLayout.onItemClicked();
		main.settingLayout.refreshDelayed();
	}
}
