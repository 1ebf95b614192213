package com.cloud.intecept.stubs;

/**
 * Stand-in for the device's call log provider (authority "call_log", CallLog.Calls.CONTENT_URI):
 * the columns PhoneInfo reads. type is 1 incoming, 2 outgoing, 3 missed; date in milliseconds.
 */
public class CallLogStub extends TableProviderStub {
	public CallLogStub() {
		// Other CallLog.Calls columns, such as duration, do not exist here, so queries projecting
		// them fail, unlike on a device.
		super("calls", "number text, date integer, type integer");
	}
}
