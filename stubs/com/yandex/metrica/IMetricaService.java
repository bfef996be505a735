// Stand-in for com.yandex.metrica.IMetricaService (Yandex.Metrica 1.2 SDK internals, not served by any
// registry): the call Counter.java makes on the Metrica service connection.
package com.yandex.metrica;

import android.os.Bundle;
import android.os.RemoteException;

public interface IMetricaService {

	void reportEvent(String name, int type, String value, Bundle configuration) throws RemoteException;
}
