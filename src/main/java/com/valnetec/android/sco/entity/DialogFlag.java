/*
 * Holds a single public mutable boolean, true until someone sets it false.
 */
package com.valnetec.android.sco.entity;

public class DialogFlag {

	public boolean flag = true;
	 
}
