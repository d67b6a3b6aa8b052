/*
 * Describes a mask by id and type text, plus the Filter held in current_filter.
 */
package com.veltanor.o2android.model;

public class Mask {

	public int id;

	public String type;

	public Filter current_filter;
}
