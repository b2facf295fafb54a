/*
 * Logs a message at error level, tagged with the caller's source file name minus ".java" (stack
 * frame 1), or "BEELINE" if that lookup throws; a null message prints "null".
 */
package com.evsario.odp.beeline.log;

import android.util.Log;

public class L {
	private static final String TAG = "BEELINE";
	
	/**
	 * Подставляет текущее имя класса во время вызова
	 * @param message
	 */
	public static void e(Object message){
		try {
	        String tag = new Exception().getStackTrace()[1].getFileName().replace(".java", "");
	        Log.e(tag, message!=null ? message.toString() : "null");	
		} catch (Exception ignore) {
			Log.e(TAG, message!=null ? message.toString() : "null");	
		}

    }
	
}
