/*
 * Builds placeholder category lists, downloads category and comment data through SLServiceClient,
 * and dumps responses to the log and to JSON files at the root of external storage. Each download
 * handler checks the completed request: status 0 with a non-null stream is read into a string,
 * logged in chunks by printResult, and passed to a save helper. The save helpers place the file
 * write inside an AsyncTask handed to SLApolloUtils.execute, replacing a fixed file name on each
 * save. Other status codes are only logged.
 */
package com.oblalor.android.jujiabibei.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

public class SLTestData {
	public static final String TAG = "Test";

	public static Vector<SLCategory> getGJCategoryItems() {
		Vector<SLCategory> items = new Vector<SLCategory>();
		// Four identical items, each with the same fixed title.
		for (int i = 0; i < 4; i++) {
			SLCategory categoryBean = new SLCategory();
			categoryBean.title = "保洁";
			items.add(categoryBean);
		}

		return items;
	}

	public static ArrayList<SLCategory> getGJCategorySections() {
		ArrayList<SLCategory> lists = new ArrayList<SLCategory>();
		// Four sections, each given a fresh set of four items from getGJCategoryItems, so the
		// result holds 16 items in total.
		for (int i = 0; i < 4; i++) {
			SLCategory categoryBean = new SLCategory();
			categoryBean.title = "家政";
			categoryBean.items.addAll(getGJCategoryItems());
			lists.add(categoryBean);
		}
		return lists;
	}

	/**
	 * The string and stream category savers write the same path, so each save replaces the
	 * previous content.
	 */
	public static void saveCategoryToSDCard(String data) {
		String fileName = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "sl_categories.json";
		saveStringByPath(data, fileName);
	}

	public static void saveCommentToSDCard(String data) {
		String fileName = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "sl_comment.json";
		saveStringByPath(data, fileName);
	}

	public static void saveStringByPath(final String data, final String path) {
		SLApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voi) {
				BufferedWriter fos = null;

				try {
					SLLog.d(TAG, "saveStringByPath:" + voi);
					// Append flag false truncates the file on every save; 1024 is the writer's
					// buffer size in characters.
					fos = new BufferedWriter(new FileWriter(path, false), 1024);
					fos.write(data);
					fos.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}

		}, null);
	}

    public static void saveCategoryStreamToSDCard(final InputStream is) {

        String fileName = Environment.getExternalStorageDirectory().getPath()
                + File.separator + "sl_categories.json";
        SLLog.d(TAG, "saveCategoryStreamToSDCard:" + fileName);
        saveStreamByPath(is, fileName);

    }

    public static void saveCommentStreamToSDCard(final InputStream is) {

        String fileName = Environment.getExternalStorageDirectory().getPath()
                + File.separator + "sl_comment.json";
        SLLog.d(TAG, "saveCommentStreamToSDCard:" + fileName);
        saveStreamByPath(is, fileName);

    }

	public static void saveStreamByPath(final InputStream is, final String path) {

		SLApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voi) {
				try {
					SLLog.d(TAG, "saveStreamByPath:" + voi);
					FileOutputStream os;
					try {
						// If the output file cannot be opened, the input stream is closed here
						// before the exception is rethrown to the outer catch, which only prints
						// it.
						os = new FileOutputStream(path);
					} catch (IOException e) {
						is.close();
						throw e;
					}
					// Any IOException from the copy lands in the same outer catch, so a partial
					// file can remain.
					SLStreamUtil.copyStream(is, os);

				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

		}, null);
	}

	public static void downloadCategory() {
		RequestHandler requestHandler = new RequestHandler() {

			@Override
			public void onComplete(RequestEntry requestEntry) {

				onListComplete(requestEntry);
			}

			void onListComplete(RequestEntry requestEntry) {

				if (null != requestEntry) {

					InputStream is = (InputStream) requestEntry.userData;
					SLLog.d(TAG, "downloadCategory onComplete."
							+ requestEntry.statusCode + " stream:" + is);
					// Only status 0 with a stream is saved; -2 and -3 get their own log line, any
					// other status a generic one, and a null requestEntry is ignored.
					if ((is != null) && (requestEntry.statusCode == 0)) {

						String result = SLStreamUtil.getStringFromInputStream(is);
						printResult(result);
						// The string that was just read from the stream is saved.
						saveCategoryToSDCard(result);
					} else if (requestEntry.statusCode == -2
							|| requestEntry.statusCode == -3) {
						SLLog.d(TAG,
								"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					} else {
						SLLog.d(TAG, "requestEntry.else");
					}
				}
			}
		};

		Cityinfor curCity = GJDataHelper.getCurrentCityInfo(GJApplication
				.getContext());

		// With no current city the request is never issued and the handler goes unused.
		if (curCity != null) {

	     SLServiceClient.getInstance().issueGetCategories(GJApplication.getContext(), requestHandler, curCity.cityId, "0");
		}
	}

	public static void downloadComment(String eval_id) {
		RequestHandler requestHandler = new RequestHandler() {

			@Override
			public void onComplete(RequestEntry requestEntry) {
				if (null != requestEntry) {

					InputStream is = (InputStream) requestEntry.userData;
					SLLog.d(TAG, "downloadComment.onComplete."
							+ requestEntry.statusCode + " stream:" + is);
					if ((is != null) && (requestEntry.statusCode == 0)) {
						try {
                            String result = SLStreamUtil.getStringFromInputStream(is);
							printResult(result);
                            // The string read consumed the stream; reset rewinds it so the same
                            // bytes can be copied to sl_comment.json, and if reset throws, the
                            // catch prints the error and nothing is saved.
                            is.reset();
							saveCommentStreamToSDCard(is);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (requestEntry.statusCode == -2
							|| requestEntry.statusCode == -3) {
						SLLog.d(TAG,
								"requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					} else {
						SLLog.d(TAG, "requestEntry.else");
					}
				}
			}
		};
		// Unlike downloadCategory, the request is issued without any city check.
		SLServiceClient.getInstance().issueGetCommentItemList(GJApplication.getContext(), requestHandler, eval_id);
	}

	/**
	 * Logs the text in 2000-character chunks, one line each. Example: length 4500 gives count 2,
	 * logging 0..2000 and 2000..4000, then the remainder 4000..4500; length 4000 logs exactly two
	 * chunks with no remainder; length 1500 gives count 0 and a single line. Null or empty input
	 * logs a note instead.
	 */
	public static void printResult(String result) {
        if(TextUtils.isEmpty(result)) {
            SLLog.d(TAG, "result is null.");
            return;
        }
        int length = result.length();
        int step = 2000;

        int count = length / step;

        if(count > 0 ) {
            for(int i = 0 ;i < count ; i++) {
                SLLog.d(TAG, "result:" + result.substring(i * step, (i + 1) * step));
            }
            if(length % step > 0 ){
                SLLog.d(TAG, "result:" + result.substring(count * step, length));
            }
        } else {
            SLLog.d(TAG, "result:" + result);
        }
	}

}
