// Stand-in for the Play Games status codes the code and the stand-in use.
package com.google.android.gms.games;

public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;
	public static final int STATUS_INTERNAL_ERROR = 1;

	private GamesStatusCodes() {
	}
}
