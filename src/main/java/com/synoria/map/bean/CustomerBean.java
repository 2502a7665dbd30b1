package com.synoria.map.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The customer of an Expedia itinerary ("Customer"), with the billing address
 * ("CustomerAddresses").
 */
public class CustomerBean implements Serializable {

	private String email;
	private String firstName;
	private String lastName;
	private String homePhone;
	private CustomerAddresses CustomerAddresses;

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public CustomerAddresses getCustomerAddresses() {
		return CustomerAddresses;
	}

	public static class CustomerAddresses implements Serializable {

		private String address1;
		private String city;
		private String stateProvinceCode;
		private String countryCode;
		private String postalCode;

		/**
		 * The address parts that are set, joined with ", ".
		 */
		public String getBillingAddress() {
			StringBuilder builder = new StringBuilder();
			for (String part : new String[] { address1, city, stateProvinceCode, postalCode, countryCode }) {
				if (!TextUtils.isEmpty(part)) {
					if (builder.length() > 0) {
						builder.append(", ");
					}
					builder.append(part);
				}
			}
			return builder.toString();
		}
	}
}
