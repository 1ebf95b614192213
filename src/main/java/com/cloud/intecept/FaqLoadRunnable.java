/*
 * Reads the faq.txt asset line by line on a worker thread. Each line is posted to FaqActivity's
 * handler as a styled SpannableString: what 0 for a line starting with Q, 1 for one starting with
 * A, and 2 for anything else. Messages go out in file order, so the handler builds the text in
 * that order. An IOException stops the reading and is only printed; lines already posted stay on
 * screen.
 */
package com.cloud.intecept;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class FaqLoadRunnable implements Runnable {
	final FaqActivity activity;
	FaqLoadRunnable(FaqActivity activity) {
			this.activity = activity;
	}
	
	@Override
	public final void run() {
		BufferedReader br = null;
		try {
			InputStream is = activity.getAssets().open("faq.txt");
			// Without a charset argument, InputStreamReader decodes the asset with the platform
			// default charset.
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			while (true) {
				line = br.readLine();
				if (line == null)
					break;
				SpannableString span = new SpannableString(line);
				// Questions are highlighted over the whole line, answers only on their prefix
				if (line.startsWith("Q")) {
					span.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new RelativeSizeSpan(1.5F), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					activity.handler.obtainMessage(0, span).sendToTarget();
				} else if (line.startsWith("A")) {
					// Only the first two characters get the bold-italic, enlarged style, so an
					// answer line must be at least two characters long for these spans to fit.
					span.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new RelativeSizeSpan(1.5F), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					activity.handler.obtainMessage(1, span).sendToTarget();
				} else {
					activity.handler.obtainMessage(2, span).sendToTarget();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader closes the asset stream too.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
