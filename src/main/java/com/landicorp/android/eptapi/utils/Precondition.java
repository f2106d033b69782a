/*
 * Static guard helpers that throw an unchecked exception when a condition fails. Argument,
 * emptiness, size and range checks throw IllegalArgumentException, checkTrue and checkFalse throw
 * IllegalStateException, null references throw NullPointerException, and index checks throw
 * IndexOutOfBoundsException. Most checks have an overload taking a message; format(String) turns a
 * null message into an empty one, and the size, range and index checks append the expected and
 * actual values. checkInRange and checkNotInRange return a boolean instead of throwing.
 */
package com.landicorp.android.eptapi.utils;

import java.util.Locale;

/**
 * 前置条件判断。条件不满足的原则依照出错的信息定义抛出相应的异常
 *
 */
public final class Precondition {
	/**
	 * Private constructor prevents instantiation; every member is static.
	 */
	private Precondition()
	{
		
	}
	
	/**
	 * 用于验证方法的输入参数的合法性。判断条件expression，若expression为false，表示输入参数非法，抛出IllegalArgumentException
	 * @param expression
	 */
	public static void checkArgument(boolean expression)
	{	
		if(!expression)
		{
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * 用于验证方法的输入参数的合法性。判断条件expression，若expression为false，表示输入参数非法，抛出IllegalArgumentException
	 * @param expression
	 * @param message 异常的信息
	 */
	public static void checkArgument(boolean expression, String message)
	{
		if(!expression)
		{
			// A null message becomes an empty exception message rather than the text "null".
			throw new IllegalArgumentException(format(message));
		}
	}
	
	/**
	 * 用于判断状态是正确的。判断条件expression，若expression为false，表示状态非法，抛出IllegalStateException
	 * @param expression
	 */
	public static void checkTrue(boolean expression)
	{
		if(!expression)
		{
			throw new IllegalStateException();
		}
	}
	
	/**
	 * 用于判断状态是正确的。判断条件expression，若expression为false，表示状态非法，抛出IllegalStateException
	 * @param expression
	 * @param message
	 */
	public static void checkTrue(boolean expression, String message)
	{
		if(!expression)
		{
			throw new IllegalStateException(format(message));
		}
	}
	
	/**
	 * 用于判断条件expression一定要为假。若expression为真，表示状态非法，抛出IllegalStateException
	 * @param expression
	 */
	public static void checkFalse(boolean expression)
	{
		// Delegates with the expression negated, so a true expression throws
		// IllegalStateException.
		checkTrue(!expression);
	}
	
	/**
	 * 用于判断条件expression一定要为假。若expression为真，表示状态非法，抛出IllegalStateException
	 * @param expression
	 * @param message
	 */
	public static void checkFalse(boolean expression, String message)
	{
		checkTrue(!expression, message);
	}
	
	/**
	 * 用于检查对象的状态合法性。判断对象reference，若reference为null，则表示状态非法，抛出NullPointerException
	 * @param reference
	 */
	public static <T> void checkNotNull(T reference)
	{
		if(reference == null)
		{
			throw new NullPointerException();
		}
	}
	
	/**
	 * 用于检查对象的状态合法性。判断对象reference，若reference为null，则表示状态非法，抛出NullPointerException
	 * @param reference
	 * @param message
	 */
	public static <T> void checkNotNull(T reference, String message)
	{
		if(reference == null)
		{
			throw new NullPointerException(format(message));
		}
	}
	
	/**
	 * 检查数组对象合法性。若array为Null或者空数组，抛出IllegalArgumentException
	 * @param array
	 */
	public static <T> void checkNotNullEmpty(T[] array)
	{
		if(array == null || array.length == 0)
		{
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * 检查数组对象合法性。若array为Null或者空数组，抛出IllegalArgumentException
	 * @param array
	 * @param message
	 */
	public static <T> void checkNotNullEmpty(T[] array, String message)
	{
		if(array == null || array.length == 0)
		{
			throw new IllegalArgumentException(format(message));
		}
	}
	
	/**
	 * 检查byte array的大小
	 * @param array
	 * @param size 期望的大小
	 */
	public static void checkArraySize(byte[] array, int size)
	{
		// Passes a null message, so the exception text is only the size report.
		checkArraySize(array, size, null);
	}
	
	/**
	 * 检查byte array的大小
	 * @param array
	 * @param size 期望的大小
	 * @param message
	 */
	public static void checkArraySize(byte[] array, int size, String message)
	{
		// Null is rejected first because the size check and its message both read array.length.
		if(array == null)
		{
			throw new NullPointerException(format(message));
		}
		if(array.length != size)
		{
			// For example, an 8-byte array checked against size 16 gives "expected size:<16> but
			// real size:<8>", preceded by the message, if one is given.
			throw new IllegalArgumentException(format(array, size, message));
		}
	}
	
	private static String format(byte[] array, int size, String message)
	{
		String m= "";
		
		if(message != null)
		{
			m += message;
		}
		
		// The message is joined with no separator here, unlike the range format, which inserts a
		// space.
		m += "expected size:<" + size + 
				"> but real size:<" + array.length + ">";
		
		return m;
	}
	
	/**
	 * 检查数组对象合法性。若array为Null或者空数组，抛出IllegalArgumentException
	 * @param array
	 */
	public static void checkNotEmpty(byte[] array)
	{
		checkNotEmpty(array, null);
	}
	
	/**
	 * 检查数组对象合法性。若array为Null或者空数组，抛出IllegalArgumentException
	 * @param array
	 * @param message
	 */
	public static void checkNotEmpty(byte[] array, String message)
	{
		if(array == null || array.length == 0)
		{
			throw new IllegalArgumentException(format(message));
		}
	}
	
	/**
	 * 检查字符串合法性。若s为Null或空字符串，抛出IllegalArgumentException
	 * @param s
	 */
	public static void checkNotEmpty(String s)
	{
		checkNotEmpty(s, null);
	}
	
	/**
	 * 检查字符串合法性。若s为Null或空字符串，抛出IllegalArgumentException
	 * @param s
	 * @param message
	 */
	public static void checkNotEmpty(String s, String message)
	{
		if(s == null || s.length() == 0)
		{
			throw new IllegalArgumentException(format(message));
		}
	}
	
	/**
	 * 检查variant是否在[min, max]区间
	 * @param variant
	 * @param min
	 * @param max
	 */
	public static void checkRange(long variant, long min, long max)
	{
		// Both bounds are inclusive: checkRange(10, 0, 10) passes, while 11 throws with
		// "actual:<11> but range:[0, 10]".
		if(!checkInRange(variant, min, max))
		{
			throw new IllegalArgumentException(format(variant, min, max, null));
		}
	}

	/**
	 * 检查variant是否在[min, max]区间
	 * @param variant
	 * @param min
	 * @param max
	 * @param message
	 */
	public static void checkRange(long variant, long min, long max, String message)
	{
		if(!checkInRange(variant, min, max))
		{
			throw new IllegalArgumentException(format(variant, min, max, message));
		}
	}

	
	static String format(long variant, long min, long max, String message)
	{
		String m= "";
		
		if(message != null)
		{
			// With message "amount", a value of 11 in [0, 10] yields "amount actual:<11> but
			// range:[0, 10]".
			m += message + " ";
		}
		
		m += "actual:<" + variant + 
				"> but range:[" + min + ", " + max + "]";
		
		return m;
	}

	/**
	 * 检查数组索引合法性。 若index<0或者index>=size，抛出IndexOutOfBoundsException
	 * @param index
	 * @param size
	 */
	public static void checkElementIndex(int index, int size)
	{
		checkElementIndex(index, size, null);
	}

	/**
	 * 检查数组索引合法性。 若index<0或者index>=size，抛出IndexOutOfBoundsException
	 * @param index
	 * @param size
	 * @param message
	 */
	public static void checkElementIndex(int index, int size, String message)
	{
		// The valid indexes are 0 through size - 1, so a size of 0 rejects every index.
		if(index < 0 || index >= size)
		{
			throw new IndexOutOfBoundsException(badElementIndex(index, size, message));
		}
	}
	
	private static String badElementIndex(int index, int size, String message) {

		if (message == null) {
			message = "";
		}

		// A negative index is reported first; the negative-size branch is reached only when index
		// is at least 0. With a null message, index 3 and size 2 give " (3) must be less than
		// size: 2.", which has a leading space.
		if (index < 0) {
			return String.format(Locale.US, "%s (%d) must not be negative.",
					message, index);
		} else if (size < 0) {
			return String.format(Locale.US, "%s negative size: %d.", message,
					size);
		} else {
			// index >= size
			return String.format(Locale.US,
					"%s (%d) must be less than size: %d.", message, index, size);
		}
	}
	
	public static boolean checkInRange(long variant, long min, long max)
	{
		// True only when min <= variant <= max; if min is greater than max, no value passes.
		return variant < min ? false : (variant > max ? false : true);
	}
	
	public static boolean checkNotInRange(long variant, long min, long max)
	{
		// The exact complement of checkInRange for the same arguments.
		return variant < min ? true : (variant > max ? true : false);
	}

	private static String format(String message)
	{
		return message == null ? "" : message;
	}
}
