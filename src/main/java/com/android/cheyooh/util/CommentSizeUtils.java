/*
 * Converts a server comment-count string into a display label. modifyComment shows the count as
 * received and getAddCommontSize shows it plus one; both drop the last two characters before
 * parsing and keep an escaped default literal for null or too-short input.
 */
package com.android.cheyooh.util;

import android.content.Context;

import com.android.cheyooh.beijing.R;

public class CommentSizeUtils {

	public static String modifyComment(Context ctx, String commentSize) {
		String size = "0\u8ddf\u5e16";
		if (null != commentSize) {
			if (commentSize.contains("\u4e07+")) {
				size = commentSize.replace("\u8bc4\u8bba", "\u8ddf\u5e16");
			} else {
				int length = commentSize.length();
				if(length > 2) {
					commentSize = commentSize.substring(0,
							length - 2);
					try {
						int p = Integer.valueOf(commentSize);
						size = String.valueOf(p)
								+ ctx.getString(R.string.threads);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return size;
	}

	public static String getAddCommontSize(Context ctx, String commentSize) {
		String size = "0\u8ddf\u5e16";
		if (null != commentSize) {
			if (commentSize.contains("\u4e07+")) {
				size = commentSize.replace("\u8bc4\u8bba", "\u8ddf\u5e16");
			} else {
				int length = commentSize.length();
				if(length > 2) {
					commentSize = commentSize.substring(0,
							length - 2);
					// Unlike modifyComment, an unparseable count here throws NumberFormatException
					// to the caller.
					int p = Integer.valueOf(commentSize);
					p++;
					// From 10000 up, the count is shown as a float in units of 10000, so 9999 plus
					// one becomes "1.0" before the escaped suffix.
					if (p >= 10000) {
						size = String.valueOf(p / 10000f)
								+ "\u4e07+\u8ddf\u5e16";
					} else {
						size = String.valueOf(p)
								+ ctx.getString(R.string.threads);
					}
				}
			}
		}
		return size;
	}

}
