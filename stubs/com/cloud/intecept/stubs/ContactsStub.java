package com.cloud.intecept.stubs;

/**
 * Stand-in for the device's contacts provider (authority "com.android.contacts"), as PhoneInfo
 * reads it through ContactsContract.CommonDataKinds.Phone.CONTENT_URI: one row per phone number
 * (data1) with its contact's display_name.
 */
public class ContactsStub extends TableProviderStub {
	public ContactsStub() {
		// Columns the device serves here, such as contact_id or data2 (Phone.TYPE), are absent, so
		// queries projecting them fail.
		super("data", "data1 text, display_name text");
	}
}
