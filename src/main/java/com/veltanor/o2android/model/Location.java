/*
 * Pairs a country name with a city name as two public strings.
 */
package com.veltanor.o2android.model;

public class Location {

	public String country;

	public String city;
}
