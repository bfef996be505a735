// Stand-in for com.yandex.metrica.af (Yandex.Metrica 1.2 SDK internals): the intent to MetricaService.
package com.yandex.metrica;

import android.content.Context;
import android.content.Intent;

class af {

	static Intent a(Context context) {
		return new Intent(context, MetricaService.class);
	}
}
