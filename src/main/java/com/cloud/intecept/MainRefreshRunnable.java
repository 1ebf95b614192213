package com.cloud.intecept;

/**
 * Runs the settings item click, then schedules the delayed refresh. The steps are the same as in
 * MainReloadRunnable.
 */
final class MainRefreshRunnable implements Runnable {
	final Main main;
	MainRefreshRunnable(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		main.settingLayout.onItemClicked();
		main.settingLayout.refreshDelayed();
	}
}
