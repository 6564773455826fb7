// Stand-in for the licence checker: there is no licence server, so every check is refused with
// NOT_LICENSED. The key handed over is kept but never checked or decoded. The answer comes a server
// round trip (ANSWER_DELAY_MS on the main looper's clock) after the check, as a real one does: after the
// screen is laid out, so the purchase cards find their tabs.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's checker, whose constructor also takes a Policy between the context and the
 * key, this one takes no Policy and never consults one.
 */
public class LicenseChecker {
	public static final int NOT_LICENSED = 0x0231;
	public static final long ANSWER_DELAY_MS = 500;

	private final Context context;
	private final String publicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> pending = new ArrayList<Runnable>();

	public LicenseChecker(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	/** Posts callback.dontAllow(NOT_LICENSED) to the main looper, ANSWER_DELAY_MS from now. */
	public void checkAccess(final LicenseCheckerCallback callback) {
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					// dispose() has dropped this answer
					if (!pending.remove(this)) {
						return;
					}
				}
				callback.dontAllow(NOT_LICENSED);
			}
		};
		synchronized (pending) {
			pending.add(answer);
		}
		handler.postDelayed(answer, ANSWER_DELAY_MS);
	}

	/** Drops the answers not yet delivered. */
	public void dispose() {
		synchronized (pending) {
			for (Runnable answer : pending) {
				handler.removeCallbacks(answer);
			}
			pending.clear();
		}
	}
}
