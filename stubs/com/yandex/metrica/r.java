// Stand-in for com.yandex.metrica.r (Yandex.Metrica 1.2 SDK internals): Counter.java's event types.
package com.yandex.metrica;

class r {

	enum a {
		EVENT_TYPE_INIT(1, "init"),
		EVENT_TYPE_REGULAR(2, "regular"),
		EVENT_TYPE_REFERRER(3, "referrer"),
		EVENT_TYPE_ALIVE(4, "alive"),
		EVENT_TYPE_ACTIVITY_START(5, "activity_start"),
		EVENT_TYPE_ACTIVITY_END(6, "activity_end"),
		EVENT_TYPE_EXCEPTION_USER(7, "exception_user"),
		EVENT_TYPE_EXCEPTION_UNHANDLED(8, "exception_unhandled"),
		EVENT_TYPE_NATIVE_CRASH(9, "native_crash"),
		EVENT_TYPE_SESSION_START_MANUALLY(10, "session_start_manually"),
		EVENT_TYPE_FORCE_PURGE_BUFFER(11, "force_purge_buffer");

		private final int type;
		private final String name;

		a(int type, String name) {
			this.type = type;
			this.name = name;
		}

		/** Type code. */
		int a() {
			return type;
		}

		/** Event name. */
		String b() {
			return name;
		}
	}

	/**
	 * True for event types that belong to a session, so a pending init or session start is sent
	 * before them; false for the init, manual session start and purge events themselves.
	 */
	static boolean a(int eventType) {
		return eventType != a.EVENT_TYPE_INIT.a()
				&& eventType != a.EVENT_TYPE_SESSION_START_MANUALLY.a()
				&& eventType != a.EVENT_TYPE_FORCE_PURGE_BUFFER.a();
	}
}
