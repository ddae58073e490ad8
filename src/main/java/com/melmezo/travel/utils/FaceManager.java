package com.melmezo.travel.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoticons. In text an emoticon is its code, "[e01]" to "[e12]"; on screen the code is
 * covered by an ImageSpan of drawable emotion_01 to emotion_12. Position n of the emoticon board
 * is code n + 1.
 */
public class FaceManager {

	/**
	 * The drawables run emotion_01 to emotion_12 and the codes run [e01] to [e12]; raising COUNT
	 * needs matching drawables.
	 */
	private static final int COUNT = 12;

	/**
	 * Exactly two digits: "[e1]" and "[e001]" are not codes and stay as text.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("\\[e(\\d{2})\\]");

	private static FaceManager instance;

	private final Context context;

	private final int[] imageIds = new int[COUNT];

	private FaceManager(Context context) {
		this.context = context;
		for (int i = 0; i < COUNT; i++) {
			// getIdentifier gives 0 for a missing drawable. Every emotion_NN must exist, or
			// newSpan fails when it loads that id.
			imageIds[i] = context.getResources().getIdentifier(String.format("emotion_%02d", i + 1), "drawable",
					context.getPackageName());
		}
	}

	public static synchronized FaceManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton never holds on to an Activity.
			instance = new FaceManager(context.getApplicationContext());
		}
		return instance;
	}

	public int getCount() {
		return COUNT;
	}

	/**
	 * Text code of the emoticon at this board position, e.g. 0 gives "[e01]".
	 */
	public String getCode(int position) {
		return String.format("[e%02d]", position + 1);
	}

	/**
	 * Drawable id of the emoticon at this board position.
	 */
	public int getImageId(int position) {
		// Valid positions are 0 to COUNT - 1; others throw ArrayIndexOutOfBoundsException.
		return imageIds[position];
	}

	/**
	 * The emoticon's code carrying its image, ready to insert into an Editable: the text sent on is
	 * the code, what shows is the image.
	 */
	public CharSequence getImageByIndex(int position) {
		String code = getCode(position);
		SpannableString span = new SpannableString(code);
		// A fixed 20 dp square. The exclusive flags keep text typed at either edge out of the
		// image.
		span.setSpan(newSpan(position, DensityUtil.dip2px(context, 20)), 0, code.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Covers every known code in the TextView's current text with its image, sized to the text.
	 * Unknown codes such as "[e99]" stay as text; a text without codes is left as it is.
	 */
	public void setEmotionParten(TextView textView) {
		CharSequence text = textView.getText();
		if (text == null || text.length() == 0) {
			return;
		}
		SpannableString span = new SpannableString(text);
		// Slightly larger than the text, e.g. a 30 px text size gives 39 px images.
		int size = (int) (textView.getTextSize() * 1.3f);
		boolean found = false;
		Matcher matcher = CODE_PATTERN.matcher(text);
		while (matcher.find()) {
			// Two digits always parse. "[e00]" gives -1 and is skipped by the range check below.
			int position = Integer.parseInt(matcher.group(1)) - 1;
			if (position < 0 || position >= COUNT) {
				continue;
			}
			span.setSpan(newSpan(position, size), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			found = true;
		}
		// The text is replaced only when a span was added, so a text without known codes keeps its
		// object.
		if (found) {
			textView.setText(span);
		}
	}

	private ImageSpan newSpan(int position, int size) {
		// getDrawable gives a new Drawable per call, so each span's bounds are its own.
		Drawable drawable = context.getResources().getDrawable(imageIds[position]);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
