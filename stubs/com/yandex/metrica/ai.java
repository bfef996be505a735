// Stand-in for com.yandex.metrica.ai (Yandex.Metrica 1.2 SDK internals): Counter.java's empty-string check.
package com.yandex.metrica;

import android.text.TextUtils;

class ai {

	static boolean a(String value) {
		return TextUtils.isEmpty(value);
	}
}
