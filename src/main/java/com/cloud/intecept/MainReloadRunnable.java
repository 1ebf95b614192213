package com.cloud.intecept;

/**
 * Runs the same steps as MainRefreshRunnable: the first bottom item into the content, then the
 * last content item to the bottom.
 */
final class MainReloadRunnable implements Runnable {
	final Main main;
	MainReloadRunnable(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		main.settingLayout.moveFirstBottomItemToContent();
		main.settingLayout.moveLastContentToBottom();
	}
}
