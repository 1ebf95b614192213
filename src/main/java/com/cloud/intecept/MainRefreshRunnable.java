package com.cloud.intecept;

/**
 * Moves the first bottom settings item into the content, then the last content item to the
 * bottom.
 */
final class MainRefreshRunnable implements Runnable {
	final Main main;
	MainRefreshRunnable(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		main.settingLayout.moveFirstBottomItemToContent();
		main.settingLayout.moveLastContentToBottom();
	}
}
