package com.welverex.safecab.utils;

/**
 * A buddy: the name shown in the app and the phone number the SMS go to.
 */
public class Contact {
	String name;
	String phoneNumber;

	public Contact(String name, String phoneNumber) {
		this.name = name;
		this.phoneNumber = phoneNumber;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
