/*
 * Reports the system's currently available memory in whole megabytes, using the ActivityManager of
 * the given activity's application context.
 */
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class MemoryStatus {
	static final long TO_MB = 1024 * 1024;

	public static long getAvailMemSizeInMB(Activity activity) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) activity
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes and integer division drops the remainder, so 3,221,225,472 bytes
		// gives 3072.
		return mi.availMem / TO_MB;
	}
}
