// Stand-in for com.yandex.metrica.aa (Yandex.Metrica 1.2 SDK internals): Counter.java's preferences.
package com.yandex.metrica;

import android.content.Context;
import android.content.SharedPreferences;

class aa {

	static SharedPreferences a(Context context, String suffix) {
		return context.getSharedPreferences(context.getPackageName() + suffix, Context.MODE_PRIVATE);
	}
}
