/*
 * Removes one cell view from its expandable panel, then has the panel refresh its remaining views
 * and redraw. Because it changes views, it must run on the panel's UI thread.
 */
package com.cloud.intecept.startup;

import com.cloud.intecept.widget.CloudExpandListCell;
import com.cloud.intecept.widget.CloudExpandListPanel;

public final class CellRemoveTask implements Runnable {

	private CloudExpandListPanel panel;
	private CloudExpandListCell cell;

	public CellRemoveTask(CloudExpandListPanel panel, CloudExpandListCell cell) {
		this.panel = panel;
		this.cell = cell;
	}

	@Override
	public final void run() {
		panel.removeView(cell);
		panel.refreshViews();
		panel.invalidate();
	}
}
