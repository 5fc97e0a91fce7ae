package com.milezo.thebigshared;

/**
 * Numbers written with the 62 digits 0-9, a-z, A-Z, most significant first.
 */
public final class Base62 {

	static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private Base62() {}

	public static long toBase10(String base62) {
		long value = 0;
		for (int i = 0; i < base62.length(); i++) {
			// Example: "1a" is 1 * 62 + 10 = 72. Ten digits always fit in a long; eleven can
			// overflow.
			value = value * 62 + ALPHABET.indexOf(base62.charAt(i));
		}
		return value;
	}
}
