/*
 * Groups one LocationResult, airlocation, with an array of Mask objects.
 */
package com.veltanor.o2android.model;

public class MaskResult {

	public LocationResult airlocation;

	public Mask[] masks;
}
