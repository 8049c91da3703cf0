/*
 * Looks up one named entry of /proc/meminfo and returns its number, in the kB units the file uses,
 * and logs the result. Each call reopens and rescans the file from the top. The return is 0 when
 * no line matches or an IOException occurs.
 */
package com.htc.androidmemorymanager;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryInfoChecker {
	private static final String TAG = "HTC_AndroidMemory";
	RandomAccessFile reader;
	/**
	 * Group 1 is the letters before the colon and group 2 the digits after it, so "MemTotal:
	 * 3882740 kB" yields MemTotal and 3882740. Only letters can sit directly before the colon, so
	 * a line such as "Active(anon):" never matches.
	 */
	final Pattern PATTERN = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");

	public long getProcMeminfo(String item) {
		long ret_val = 0L;
		String name = null;
		String s_val = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			String line;

			while ((line = reader.readLine()) != null) {
				Matcher matcher = PATTERN.matcher(line);
				if (matcher.find()) {
					name = matcher.group(1);
					s_val = matcher.group(2);
					
					// The name match ignores case, and the first matching line ends the scan.
					if (name.equalsIgnoreCase(item)) {
						ret_val = Long.parseLong(s_val);
						break;
					}

				}
			}
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d(TAG, item + ": " + ret_val + " KB");

		return ret_val;
	}
}
