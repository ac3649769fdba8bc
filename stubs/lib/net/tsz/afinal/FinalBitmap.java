// Stand-in for afinal's FinalBitmap (net.tsz.afinal), which no registry serves: the app only creates it.
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {
	private static FinalBitmap sInstance;

	private FinalBitmap() {
	}

	public static synchronized FinalBitmap create(Context ctx) {
		if (sInstance == null) {
			sInstance = new FinalBitmap();
		}
		return sInstance;
	}
}
