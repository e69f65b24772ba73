/*
 * A Parcelable element that reports which month it belongs to by index.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcelable;

public  interface ICALMonthElement extends Parcelable {
	public int getMonthIndex();
}
