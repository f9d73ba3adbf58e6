/* Stand-in for Google Play services' MapsInitializer: called members only. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

	/** Nothing to set up in the stand-in. */
	public static int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
