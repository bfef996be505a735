package org.lucasr.smoothie;

public final class R {
	
	public static final class string {
        public static final int app_name            =0X7f0d0015;
    }
}
