/*
 * Runnable wrapper, so the service's static database update can be handed to a thread or handler.
 */
package com.cloud.intecept.firewall.service;

final class UpdateTask implements Runnable {
	final FireWallService service;
	
	UpdateTask(FireWallService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		FireWallService.updateDatabase(service);
	}
}
