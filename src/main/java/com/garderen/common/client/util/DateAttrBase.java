package com.garderen.common.client.util;

/**
	<p> Class used to change the basis of when "time 0" begins
		for the date object. Note that Java normally uses 1970
		time base, and Vignette normally uses 1901 time base.
 */
class DateAttrBase {}
