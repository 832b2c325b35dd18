/*
 * Names the three picker modes and converts them to and from the string carried in the fragment
 * arguments.
 */
package com.allenia.mobile.modules.main.filter.date;

public enum FilterDatepickerType {
	DATE("DATE"),
	TIME("TIME"),
	DATE_TIME("DATE_TIME");

	private String enumType;

	FilterDatepickerType(String enumType) {
		this.enumType = enumType;
	}

	public String getEnumType() {
		return enumType;
	}

	/**
	 * Unknown or null text yields TIME.
	 */
	public static FilterDatepickerType createFilterDatepickerType(String val) {
		if (DATE.getEnumType().equals(val)) {
			return DATE;
		} else if (DATE_TIME.getEnumType().equals(val)) {
			return DATE_TIME;
		}
		return TIME;
	}
}
