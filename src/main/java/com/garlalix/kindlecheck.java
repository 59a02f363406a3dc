/*
 * Reports whether the device's build manufacturer and model strings both match fixed values,
 * ignoring case.
 */
package com.garlalix;

import android.os.Build;

public class kindlecheck {

	Boolean checkifkindle(){

		boolean iskindle=false;
		if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")
				&& Build.MODEL.equalsIgnoreCase("Kindle Fire")) {

			iskindle=true;
		}

        return  iskindle;
       }


	

}
