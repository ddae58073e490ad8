/*
 * Twenty static methods in five groups, i, e, w, d and v, each overloaded for an object alone,
 * with a tag, with a Throwable, or with both. Every body is empty, so a call has no effect beyond
 * evaluating its arguments at the call site.
 */
package com.melmezo.travel.utils;

public class L {
	public static void i(Object obj) {

	}

	public static void e(Object obj) {
		
	}

	public static void w(Object obj) {
		
	}

	public static void d(Object obj) {
		
	}

	public static void v(Object obj) {
		
	}
	
	public static void i(String tag, Object obj) {

	}

	public static void e(String tag, Object obj) {
		
	}

	public static void w(String tag, Object obj) {
		
	}

	public static void d(String tag, Object obj) {
		
	}

	public static void v(String tag, Object obj) {
		
	}
	
	
	public static void i(Object obj, Throwable t) {

	}

	public static void e(Object obj, Throwable t) {
		
	}

	public static void w(Object obj, Throwable t) {
		
	}

	public static void d(Object obj, Throwable t) {
		
	}

	public static void v(Object obj, Throwable t) {
		
	}
	
	/**
	 * Filling in any of these bodies changes behavior at every call site at once.
	 */
	public static void i(String tag, Object obj, Throwable t) {

	}

	public static void e(String tag, Object obj, Throwable t) {
		
	}

	public static void w(String tag, Object obj, Throwable t) {
		
	}

	public static void d(String tag, Object obj, Throwable t) {
		
	}

	public static void v(String tag, Object obj, Throwable t) {
		
	}
}
