// Stand-in for the Play Games screens' result codes the code reads.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

	public static final int RESULT_LEFT_ROOM = 10005;

	private GamesActivityResultCodes() {
	}
}
