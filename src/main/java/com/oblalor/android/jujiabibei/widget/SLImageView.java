/*
 * Shows one image in a zoomable photo view with a progress bar, fetching remote images into a disk
 * cache before decoding them. update() maps an http URL to a cache file named by the MD5 of the
 * URL and starts a DownloadThread, which streams the body to that file and posts progress and
 * completion messages to mHandler. updateBitmap() then decodes the cached file at the view's size
 * and picks a scale type. Local file paths skip the download. Tapping the photo or the layout
 * calls toggle() on the host when it is an SLImageViewerActivity.
 */
package com.oblalor.android.jujiabibei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLImageViewerActivity;
import com.oblalor.android.jujiabibei.model.SLImageBean;
import com.oblalor.android.jujiabibei.ui.photoview.PhotoView;
import com.oblalor.android.jujiabibei.ui.photoview.PhotoViewAttacher;
import com.oblalor.android.jujiabibei.utils.SLFileUtil;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class SLImageView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "SLImageView";

	/**
	 * Guards downloadImage from starting a second thread; run() sets it true on entry and false
	 * once the result message has been sent.
	 */
	public boolean loadPictureRunning = false;
	ImageView imageView;
	ProgressBar textProgressBar;
	/**
	 * Checked once per 2048-byte chunk in downloadFile; clearing it deletes the partial file and
	 * ends the download. It is set false by stopDownload, or by sendMessage once the view has been
	 * collected.
	 */
	boolean mShouldDownloadImage = true;

	private String mBmidPath;
	protected String mCacheDir;

	boolean mImageDownloaded = false;
	/**
	 * Stays 0 until loadLargeBitmap sets it to 1, and updateBitmap returns at once while it is 0.
	 * A local path therefore shows only through ImageLoader unless a remote load ran earlier on
	 * this view.
	 */
	int mBitmapType = 0;

	protected Context mContext;

	/**
	 * 下载线程
	 */
	DownloadThread mDownloadThread;

	DisplayImageOptions options;

	/**
	 * Runs on the thread that built this view and applies the worker's messages: 1 sets progress,
	 * 2 sets the maximum and 4 decodes the finished file. The failure code 3 falls to default and
	 * is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				int what = msg.what;
				Integer data = (Integer) msg.obj;
				switch (what) {
				case 1:
					// 下载进度
					textProgressBar.setProgress(data);
					break;
				case 2:
					// 文件总长度
					textProgressBar.setMax(data);
					break;
				case 4:
					// 下载完成，显示图片
					updateBitmap(msg);
					break;

				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	String imageBean;

	/**
	 * The display options show the same placeholder while loading, for an empty URI and on
	 * failure, and cache in memory and on disc as RGB_565 bitmaps.
	 */
	public SLImageView(Context context, SLImageBean info) {
		super(context);
		this.mContext = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.sl_pic_dianpu)
				.showImageForEmptyUri(R.drawable.sl_pic_dianpu)
				.showImageOnFail(R.drawable.sl_pic_dianpu).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		addImageView();
		this.setOnClickListener(this);
	}

	public boolean isImageDownloaded() {
		return mImageDownloaded;
	}

	/**
	 * 获取图片的本地路径
	 * 
	 * @return
	 */
	public String getBmidPath() {
		return mBmidPath;
	}

	/**
	 * An empty URL is only logged. Any URL starting with "http", https included, is hashed to a
	 * file in the sl_image directory, so the same URL always reuses one cache file. Any other
	 * value is treated as a file path and used only if it exists.
	 */
	public void update(SLImageBean data) {

		SLLog.d(TAG, "update:" + data);
		if (TextUtils.isEmpty(data.url)) {
			SLLog.d(TAG, "TextUtils.isEmpty(bean)." + data);
		} else {
			imageBean = data.url;
			if (data.url.startsWith("http")) {
				String lname = SLUtil.MD5(imageBean);
				String cacheDir = SLFileUtil.getPathSDCardFirst(GJApplication.getContext(),
						"sl_image");

				SLFileUtil.createDir(cacheDir);
				mBmidPath = cacheDir + File.separator + lname;
				loadLargeBitmap();
			} else {// 本地图片
				if (new File(data.url).exists()) {
					mBmidPath = data.url;
					loadView(data.url);
					updateBitmap(null);
				}
			}
		}

	}

	/**
	 * 加载缩略图，当前为空实现
	 */
	public void loadThumb() {
	}

	public void stopDownload() {
		mShouldDownloadImage = false;
	}

	/**
	 * ImageLoader shows the URL at once, from its own cache or the placeholder, while the separate
	 * download fetches the full file for updateBitmap.
	 */
	public void loadLargeBitmap() {
		mBitmapType = 1;

		mShouldDownloadImage = true;
		mImageDownloaded = false;
		SLLog.d(TAG, "loadLargeBitmap:");
		textProgressBar.setVisibility(View.VISIBLE);
		loadImageView();
		downloadImage();
	}

	private void loadView(String path) {
		loadImageView();
	}

	private void addImageView() {
		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.sl_imageviewer_png, this);
		imageView = (ImageView) this.findViewById(R.id.imageview);
		textProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		((PhotoView) imageView)
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View view, float x, float y) {
						close();
					}
				});
	}

	public void onClick(View v) {

		close();
	}

	private void close() {
		if (mContext instanceof SLImageViewerActivity) {
			((SLImageViewerActivity) mContext).toggle();
		}
	}

	private void loadImageView() {
		ImageLoader.getInstance().displayImage(imageBean, imageView,
				options);
	}

	private void downloadImage() {
		if (!loadPictureRunning) {
			// Progress is reset only when a new thread starts; a call during a running download
			// just logs.
			textProgressBar.setProgress(0);
			mDownloadThread = new DownloadThread(new WeakReference<SLImageView>(
					this));
			mDownloadThread.start();
		} else {
			SLLog.d(TAG, "is downloading...");
		}
	}

	/**
	 * 图片下载成功，显示图片操作
	 * 
	 * @param msg
	 */
	public void updateBitmap(Message msg) {
		SLLog.w(TAG, "updateBitmap." + mBitmapType);

		if (mBitmapType == 0) {
			return;
		}
		mImageDownloaded = true;

		textProgressBar.setVisibility(View.GONE);

		File file = new File(mBmidPath);
		if (file.exists()) {
			SLLog.d(TAG, "loadImageview:" + mBmidPath);
			if (imageView != null) {
				// The decode is sampled to this layout's current height and width.
				int height = this.getHeight();
				int width = this.getWidth();
				Bitmap bitmap = null;
				try {
					bitmap = SLUtil.decodeSampledBitmapFromResource(mBmidPath,
							height, width);
				} catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
					// On OutOfMemoryError the progress bar is already hidden and the image stays
					// as ImageLoader drew it.
					return;
				}
				if (bitmap != null) {
					SLLog.d(TAG, "width：" + bitmap.getWidth() + " height:"
							+ bitmap.getHeight() + " screenHeight:" + height);
					try {
						// A decoded image taller than the view is shown unscaled and centred, so
						// it can be explored by zoom. For example, a height of 1200 in an
						// 800-pixel view gives CENTER, while 600 gives FIT_CENTER.
						if (height < bitmap.getHeight()) {
							imageView.setScaleType(ImageView.ScaleType.CENTER);
						} else {
							imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
						imageView.setImageBitmap(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					SLLog.d(TAG, "bitmap decode failed.");
					try {
						// An undecodable file is deleted so the next update downloads it again
						// instead of reusing it.
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			SLLog.w(TAG, "file not exist.");
		}

	}

	/**
	 * Inner class, so it reads and writes the view's fields directly. The weak reference only
	 * decides in sendMessage whether posting is still worthwhile.
	 */
	class DownloadThread extends Thread {
		WeakReference<SLImageView> akSnapImageView;

		DownloadThread(WeakReference<SLImageView> akSnapImageView) {
			this.akSnapImageView = akSnapImageView;
		}

		public void run() {
			loadPictureRunning = true;
			SLLog.d(TAG, "DownloadThread: path:" + mBmidPath + " bmid:"
					+ " thumb:" + imageBean);
			File file = new File(mBmidPath);
			// A cached file skips the network and goes straight to the completion message.
			if (file.exists()) {
				Message message = Message.obtain();
				message.what = 4;
				sendMessage(message);
				loadPictureRunning = false;
			} else {
				if (downloadFile(imageBean, file)) {
					Message message = Message.obtain();
					message.what = 4;
					sendMessage(message);
				} else {
					// 删除，下次重新下载
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message message = Message.obtain();
					// 下载失败
					message.what = 3;
					sendMessage(message);

				}
				loadPictureRunning = false;
			}
		}

		/**
		 * Once the view has been collected, nothing is posted and the flag is cleared, which stops
		 * any copy loop still running.
		 */
		void sendMessage(Message message) {
			if (akSnapImageView == null || akSnapImageView.get() == null
					|| mHandler == null) {
				mShouldDownloadImage = false;
			} else {
				mHandler.sendMessage(message);
			}
		}

		/**
		 * @param urlString
		 * @param file
		 * @return 下载是否成功
		 */
		public boolean downloadFile(String urlString, File file) {
			boolean success = true;
			try {
				URL url = new URL(urlString);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				if (connection == null) {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					SLLog.d(TAG, "no connection.");
					return false;
				}

				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					connection.setReadTimeout(1000 * 60 * 3);
					connection.setConnectTimeout(1000 * 6);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setDoInput(true);
					connection.connect();
					if (connection.getResponseCode() == 200) {
						int count = connection.getContentLength();

						inputStream = new BufferedInputStream(
								connection.getInputStream());// 缓存方式下载

						fileOutputStream = new FileOutputStream(
								file);

						byte[] buffer = new byte[2048];

						int size = 0;
						int totalSize = 0;
						Message message = Message.obtain();
						message.what = 2;
						message.obj = count;
						while ((size = inputStream.read(buffer)) != -1) {
							if (mShouldDownloadImage) {
								totalSize += size;
								fileOutputStream.write(buffer, 0, size);
								// 发送下载进度
								message = Message.obtain();
								message.what = 1;
								// Yields even percentages: 512 of 1000 bytes gives 25.6, which
								// truncates to 25 and doubles to 50. When the server sends no
								// length, getContentLength is -1 and the value turns negative.
								message.obj = (int) (totalSize * 50.0 / count) * 2;
								sendMessage(message);
							} else {
								try {
									file.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}

								SLLog.d(TAG, "stop download.");
								return false;
							}

						}
						fileOutputStream.flush();
						fileOutputStream.close();
						inputStream.close();
						SLLog.d(TAG, "下载完成." + count);
					} else {
						SLLog.d(TAG, "code:" + connection.getResponseCode()
								+ " message:" + connection.getResponseMessage());
						success = false;
					}

				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
						}
					}
					connection.disconnect();
				}
			} catch (Exception e) {
				SLLog.e(TAG, "downloadFile catch Exception:", e);
				success = false;
			}
			return success;

		}

	}
}
