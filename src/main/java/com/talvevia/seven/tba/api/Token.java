/*
 * Generates time-ordered numeric tokens: milliseconds since EPOCH are shifted left 12 bits, a
 * per-millisecond sequence fills the low bits, and a digital-root check digit is appended.
 * validate and getTimestamp undo this encoding.
 */
package com.talvevia.seven.tba.api;

import java.util.concurrent.atomic.AtomicLong;

public class Token {

	public final static long EPOCH = 1398730049000L;
	private static final long SHIFT_BITS = 12L;
	/**
	 * The low 12 bits hold the sequence, allowing 4096 tokens (0 to 4095) per millisecond.
	 */
	private static final long SEQUENCE_MASK = 4095L;
	private static final AtomicLong LAST_TIMESTAMP = new AtomicLong(-1L);
	private static final AtomicLong SEQUENCE = new AtomicLong(0L);
	
	public static synchronized String generate()
	{
		long currTimestamp;
		long currSequence;
		long prevTimestamp = LAST_TIMESTAMP.get();
		
		currTimestamp = timeGen();
		if(prevTimestamp == currTimestamp)
		{
			// After 4095 the masked sequence wraps to 0, and the code then waits for a later
			// millisecond so no pair repeats.
			currSequence = (SEQUENCE.incrementAndGet() & SEQUENCE_MASK);
		
			if(currSequence == 0)
			{
				currTimestamp = timeToNextMillis(prevTimestamp);
			}
		}else
		{
			currSequence = 0L;
			SEQUENCE.set(currSequence);
		}
		
		LAST_TIMESTAMP.set(currTimestamp);
		// Example: 5 ms after EPOCH with sequence 3 gives (5 << 12) | 3 = 20483, and 20483 % 9 =
		// 8, so the result is "204838".
		long token = ( (currTimestamp - EPOCH ) << SHIFT_BITS) | currSequence;
		return String.valueOf(token) + (sumDigits(token));
	}
	
	public static boolean validate(String token)
	{
		boolean valid = false;
		
		// Non-digit or empty input makes substring or Long.valueOf throw instead of returning
		// false.
		long checkSum = Long.valueOf(token.substring(token.length() - 1));
		long tkn = Long.valueOf(token.substring(0, token.length() - 1));
		if(checkSum == sumDigits(tkn))
		{
			long ts = (tkn >> SHIFT_BITS) + EPOCH;
			long t = timeGen();
			// Tokens whose timestamp lies in the future are rejected.
			if(ts <= t)
				valid = true;
		}
		
		return valid;
	}
	
	public static long getTimestamp(String token)
	{
		return (Long.valueOf(token.substring(0, token.length() - 1)) >> SHIFT_BITS) + EPOCH;
	}
	
	private static long timeToNextMillis(long lastTimestamp) {
		long timestamp;
		
		for(timestamp = timeGen(); timestamp <= lastTimestamp; timestamp = timeGen());
		return timestamp;
	}

	private static long timeGen() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Uses digital root algorithm to sum the digits of the number.
	 * @param n
	 * @return long (single digit)
	 */
	private static long sumDigits(long n)
	{
		// Nonzero multiples of 9 give 9 and 0 gives 0; for example, 18 gives 9 and 20 gives 2.
		return n % 9 != 0 || n == 0 ? n % 9 : 9;
	}
}
