/*
 * Bundles a place's id, Location values en and zh, short name, temperature, weather text, aqi and
 * an aqi_recent array.
 */
package com.veltanor.o2android.model;

public class LocationResult {

	public int id;

	public Location en;

	public Location zh;

	public String short_name;

	public int temperature;

	public String weather;

	public int aqi;

	public int[] aqi_recent;
}
