/*
 * Holds a filter's id, float effectiveness and status text as public fields.
 */
package com.veltanor.o2android.model;

public class Filter {

	public int id;

	public float effectiveness;

	public String status;
}
