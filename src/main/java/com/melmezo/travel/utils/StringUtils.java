package com.melmezo.travel.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String and date helpers. The convertSecondsTo... methods take milliseconds, as all callers pass
 * them; the convert...toSeconds methods give epoch seconds.
 */
public class StringUtils {

	/**
	 * Needs at least one dot after the @. Input is trimmed before matching.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Reads the whole stream as UTF-8 text; a null stream or a read error gives "".
	 */
	public static String converStreamToString(InputStream is) {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The stream is closed in every case, so callers must not read it afterwards.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Drops the HTML markup, keeping line breaks and decoding the common entities.
	 */
	public static String cleanHtml(String html) {
		if (html == null) {
			return null;
		}
		// br2nl runs before tags are stripped, or the breaks would be lost. &amp; is decoded last,
		// so "&amp;lt;" comes out as "&lt;" and not "<".
		return br2nl(html).replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	/**
	 * Turns each &lt;br&gt; into a newline.
	 */
	public static String br2nl(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("(?i)<br\\s*/?>", "\n");
	}

	private static String format(String pattern, long millis) {
		// SimpleDateFormat is not thread-safe, so each call makes its own and these can run on any
		// thread. Uses the default locale and time zone.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	private static long parseSeconds(String pattern, String text) throws ParseException {
		// Uses the default time zone, so the same day text gives different seconds on devices in
		// different zones.
		return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime() / 1000;
	}

	/** yyyy-MM-dd */
	public static String convertSecondsToYYMMDDString(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/** yyyy-MM-dd HH:mm */
	public static String convertSecondsToYYMMDDStringhhmm(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	/** MM-dd HH:mm */
	public static String convertSecondsToMMDDHHMMString(long millis) {
		return format("MM-dd HH:mm", millis);
	}

	/** yyyy */
	public static String convertSecondsToYYYYString(long millis) {
		return format("yyyy", millis);
	}

	/** MM-dd */
	public static String convertSecondsToMMDDString(long millis) {
		return format("MM-dd", millis);
	}

	/** dd */
	public static String convertSecondsToDDString(long millis) {
		return format("dd", millis);
	}

	/** MM/yyyy */
	public static String convertSecondsToMMYYYYString(long millis) {
		return format("MM/yyyy", millis);
	}

	/**
	 * The start of a yyyy-MM-dd day in epoch seconds; 0 when the day cannot be read.
	 */
	public static long convertYYMMDDtoSeconds(String day) {
		try {
			return parseSeconds("yyyy-MM-dd", day);
		} catch (Exception e) {
			// A null day also comes back as 0.
			return 0;
		}
	}

	/**
	 * An EXIF date (yyyy:MM:dd HH:mm:ss) in epoch seconds; throws when it cannot be read.
	 */
	public static long convertYYMMDDHHMMSStoSeconds(String exifTime) throws ParseException {
		return parseSeconds("yyyy:MM:dd HH:mm:ss", exifTime);
	}

	/**
	 * Whole days from day1 to day2, both yyyy-MM-dd.
	 */
	public static int dayDiff(String day1, String day2) {
		long from = convertYYMMDDtoSeconds(day1) * 1000;
		long to = convertYYMMDDtoSeconds(day2) * 1000;
		// Rounded, not truncated, so a 23-hour day at a clock change still counts as 1.
		return (int) Math.round((to - from) / (double) DAY_MILLIS);
	}

	/**
	 * True for null, empty or blank text.
	 */
	public static boolean isNone(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/**
	 * True for an id that means none: null, empty or "0".
	 */
	public static boolean isZero(String id) {
		// Only the exact text "0" counts; " 0" and "00" do not.
		return TextUtils.isEmpty(id) || "0".equals(id);
	}
}
