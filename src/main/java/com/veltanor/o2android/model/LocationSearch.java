/*
 * Carries a count beside a list of LocationResult entries; nothing here keeps the two in step.
 */
package com.veltanor.o2android.model;

import java.util.List;

public class LocationSearch {

	public int count;

	public List<LocationResult> results;
}
