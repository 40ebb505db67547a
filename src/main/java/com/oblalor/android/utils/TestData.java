/*
 * Supplies fixed sample category data and writes text or server responses into JSON files on
 * external storage. Every write runs in an AsyncTask handed to ApolloUtils.execute, so the save
 * methods return before the file is written and report failures only as printed stack traces. The
 * download methods send a category or comment request through SLServiceClient. On success the
 * handler logs the body in chunks with printResult, rewinds the stream, and passes it to the
 * matching stream save method, which overwrites sl_categories.json or sl_comment.json.
 */
package com.oblalor.android.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.andrew.apollo.utils.ApolloUtils;
import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.service.SLServiceClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

public class TestData {
	/**
	 * Returns four new SLCategory objects that all have the same fixed title.
	 */
	public static Vector<SLCategory> getGJCategoryItems() {
		Vector<SLCategory> categories = new Vector<SLCategory>();
		for (int i = 0; i < 4; i++) {
			SLCategory category = new SLCategory();
			category.title = "保洁";
			categories.add(category);
		}
		return categories;
	}

	/**
	 * Builds four sections, each with four freshly built items from getGJCategoryItems, for 16
	 * items in all; the addAll needs a new SLCategory's items list to be non-null.
	 */
	public static ArrayList<SLCategory> getGJCategorySections() {
		ArrayList<SLCategory> categories = new ArrayList<SLCategory>();
		for (int i = 0; i < 4; i++) {
			SLCategory category = new SLCategory();
			category.title = "家政";
			category.items.addAll(getGJCategoryItems());
			categories.add(category);
		}
		return categories;
	}

	public static void saveCategoryToSDCard(String content) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "sl_categories.json";
		saveStringByPath(content, path);
	}

	public static void saveCommentToSDCard(String content) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "sl_comment.json";
		saveStringByPath(content, path);
	}

	/**
	 * FileWriter is opened with append set to false, so any earlier file at path is replaced. The
	 * writer is closed in finally even if write throws. IO errors are printed and swallowed, so
	 * callers never learn that a save failed.
	 */
	public static void saveStringByPath(final String content, final String path) {
		ApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					DLog.d(TAG, "saveStringByPath:" + params);
					BufferedWriter writer = new BufferedWriter(new FileWriter(
							path, false), 1024);
					try {
						writer.write(content);
						writer.flush();
					} finally {
						writer.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}, null);
	}

	public static void saveCategoryStreamToSDCard(InputStream is) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "sl_categories.json";
		DLog.d(TAG, "saveCategoryStreamToSDCard:" + path);
		saveStreamByPath(is, path);
	}

	public static void saveCommentStreamToSDCard(InputStream is) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "sl_comment.json";
		DLog.d(TAG, "saveCommentStreamToSDCard:" + path);
		saveStreamByPath(is, path);
	}

	/**
	 * The stream is read on the background thread after this method returns, so the caller must
	 * not read or close it in the meantime; an IOException from opening or copying is only
	 * printed.
	 */
	public static void saveStreamByPath(final InputStream is, final String path) {
		ApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					DLog.d(TAG, "saveStreamByPath:" + params);
					StreamUtil.copyStream(is, new FileOutputStream(path));
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}
		}, null);
	}

	public static void downloadCategory() {
		final RequestHandler handler = new RequestHandler() {
			@Override
			public void onComplete(RequestEntry requestEntry) {
				onListComplete(requestEntry);
			}

			// A null entry is ignored. The stream is kept only when userData holds one and
			// statusCode is 0; codes -2 and -3 are logged apart from every other failure.
			void onListComplete(RequestEntry requestEntry) {
				if (requestEntry == null) {
					return;
				}
				InputStream is = (InputStream) requestEntry.userData;
				DLog.d(TAG, "downloadCategory onComplete."
						+ requestEntry.statusCode + " stream:" + is);
				// Anything thrown while logging, rewinding or saving is caught here, so the
				// callback itself never throws.
				if (is != null && requestEntry.statusCode == 0) {
					try {
						printResult(StreamUtil.getStringFromInputStream(is));
						// Printing read the stream to its end, so it is rewound before the copy.
						is.reset();
						saveCategoryStreamToSDCard(is);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (requestEntry.statusCode == -2
						|| requestEntry.statusCode == -3) {
					DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				} else {
					DLog.d(TAG, "requestEntry.else");
				}

			}
		};
		SLServiceClient.getInstance().issueGetCategories(
				GJApplication.getContext(), handler, null);
	}

	/**
	 * Follows the same flow as downloadCategory for the comment list and saves to sl_comment.json,
	 * with the entry checks written inline.
	 */
	public static void downloadComment() {
		final RequestHandler handler = new RequestHandler() {
			@Override
			public void onComplete(RequestEntry requestEntry) {
				if (requestEntry == null) {
					return;
				}
				InputStream is = (InputStream) requestEntry.userData;
				DLog.d(TAG, "downloadComment.onComplete."
						+ requestEntry.statusCode + " stream:" + is);
				if (is != null && requestEntry.statusCode == 0) {
					try {
						printResult(StreamUtil.getStringFromInputStream(is));
						is.reset();
						saveCommentStreamToSDCard(is);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (requestEntry.statusCode == -2
						|| requestEntry.statusCode == -3) {
					DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				} else {
					DLog.d(TAG, "requestEntry.else");
				}
			}
		};
		SLServiceClient.getInstance().issueGetCommentItemList(
				GJApplication.getContext(), handler);
	}

	public static final String TAG = "Test";

	/**
	 * Logs text in 2000-character pieces. A 4500-character result gives count 2, so substrings
	 * 0–2000 and 2000–4000 are logged, followed by the 500-character remainder. Exactly 2000
	 * characters gives one piece and no remainder line. TextUtils.isEmpty treats null and empty
	 * input alike.
	 */
	public static void printResult(String result) {
		if (TextUtils.isEmpty(result)) {
			DLog.d(TAG, "result is null.");
			return;
		}
		int maxLogSize = 2000;
		int length = result.length();
		int count = length / maxLogSize;
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				DLog.d(TAG, "result:"
						+ result.substring(i * maxLogSize, (i + 1) * maxLogSize));
			}
			if (length % maxLogSize > 0) {
				DLog.d(TAG, "result:"
						+ result.substring(count * maxLogSize, length));
			}
		} else {
			DLog.d(TAG, "result:" + result);
		}
	}
}
