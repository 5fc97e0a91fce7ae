package com.milezo.thebigshared;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random strings of a fixed length drawn from the base-62 digits.
 */
public class RandomString {

	private final Random random = new SecureRandom();
	/**
	 * One buffer serves every call, so one instance must not be used from two threads at once.
	 */
	private final char[] buffer;

	public RandomString(int length) {
		buffer = new char[length];
	}

	public String nextString() {
		for (int i = 0; i < buffer.length; i++) {
			// Each character is drawn uniformly from the 62 digits with SecureRandom.
			buffer[i] = Base62.ALPHABET.charAt(random.nextInt(Base62.ALPHABET.length()));
		}
		return new String(buffer);
	}
}
