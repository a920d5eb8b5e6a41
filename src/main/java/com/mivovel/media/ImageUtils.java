/*
 * Gathers image helpers behind a lazily created singleton tied to the context from BaseData. They
 * cover image binding through the xutils loader, drawable-to-bitmap conversion, and JPEG export,
 * either inline or on a background OutToLocalTask that reports to an OnOutToLocalListener. They
 * also handle media-store deletion, downsampled decoding, and reading and drawing QR codes with
 * ZXing. Downsampling feeds both getSmallBitmapPath, which caches a compressed copy, and
 * scanningImage, which wraps the bitmap in BitmapLuminanceSource. The QR generator overloads pass
 * through resource and drawable conversion into the Bitmap-icon variant, which does the work.
 */
package com.mivovel.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.Path;
import com.mivovel.io.IOUtils;
import com.mivovel.utils.Log;
import com.mivovel.utils.Utils;
import com.mivovel.xutils.common.Callback;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.x;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ImageUtils {
	private Context mContext;
	/**
	 * Volatile so that the unsynchronized first read in get sees a fully constructed instance.
	 */
	private static volatile ImageUtils mImageUtils = null;

	private ImageUtils () {
		mContext = BaseData.get().getContext();
	}

	/**
	 * Double-checked locking: once the instance exists, the fast path skips the lock. The lock is
	 * taken on BaseData.class, and the second null check stops two racing threads from each
	 * constructing one.
	 */
	public static ImageUtils get() {
		if (mImageUtils != null) {
			return mImageUtils;
		}
		synchronized (BaseData.class) {
			if (mImageUtils == null) {
				mImageUtils = new ImageUtils();
			}
			return mImageUtils;
		}
	}

	/**
	 * 获取图片加载配置
	 * 
	 * @return
	 */
	private ImageOptions.Builder initImageOptionsBuilder() {
		ImageOptions.Builder mDisplayImageOptions_Build = new ImageOptions.Builder();

		// 设置加载原始图片的大小，默认为(0, 0)
		mDisplayImageOptions_Build.setSize(0, 0);
		// 设置是否使用内存缓存
		mDisplayImageOptions_Build.setUseMemCache(true);
		// 设置图片缩放方式. 参考属性: ScaleType
		mDisplayImageOptions_Build.setImageScaleType(ImageView.ScaleType.CENTER);
		// 设置图片加载过程中渐显动画. 默认: true
		mDisplayImageOptions_Build.setFadeIn(true);
		// 设置该项后按imageSize比例裁剪图片, 如果false则按imageSize的宽高属性ratio比例裁剪. 默认: false
		mDisplayImageOptions_Build.setCrop(true);

		// 设置加载中的图片
		mDisplayImageOptions_Build.setLoadingDrawableId(R.drawable.f_ic_loadimg_loading);
		// 设置加载失败的图片
		mDisplayImageOptions_Build.setFailureDrawableId(R.drawable.f_ic_loadimg_failure);

		return mDisplayImageOptions_Build;
	}

	/**
	 * 获取ImageOptions.Builder
	 * 
	 * @return
	 */
	public ImageOptions.Builder getImageOptionsBuilder() {
		// Each call returns a separate builder carrying these defaults, so a caller can adjust and
		// build it without altering anyone else's.
		return initImageOptionsBuilder();
	}

	/**
	 * The display overloads hand the view and url straight to the xutils image loader, with or
	 * without options and a callback.
	 */
	public void display(ImageView imageView, String url) {
		x.image().bind(imageView, url);
	}

	public void display(ImageView imageView, String url, ImageOptions imageOptions) {
		x.image().bind(imageView, url, imageOptions);
	}

	public void display(ImageView imageView, String url, Callback.CommonCallback<Drawable> imageCallback) {
		x.image().bind(imageView, url, imageCallback);
	}

	public void display(ImageView imageView, String url, ImageOptions imageOptions, Callback.CommonCallback<Drawable> imageCallback) {
		x.image().bind(imageView, url, imageOptions, imageCallback);
	}

	/**
	 * drawable转成bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public Bitmap drawableConvertBitmap(Drawable drawable) {
		// The bitmap is drawn at the drawable's intrinsic size. A drawable reporting zero or
		// negative width or height gives null instead of a bitmap.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Opaque drawables use RGB_565, two bytes per pixel, since they need no alpha; anything
		// else gets ARGB_8888.
		Bitmap.Config config =
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	public void outToLocal(Drawable data, String outPath) {
		// The async overloads run OutToLocalTask through Utils.multiThreadAsyncTask, and a
		// drawable is converted to a bitmap on the background thread, not here.
		Utils.multiThreadAsyncTask(new OutToLocalTask(outPath, null), data);
	}

	public void outToLocal(Drawable data, String outPath, OnOutToLocalListener listener) {
		Utils.multiThreadAsyncTask(new OutToLocalTask(outPath, listener), data);
	}

	public void outToLocal(Bitmap data, String outPath) {
		outToLocal(data, outPath, null);
	}

	public void outToLocal(Bitmap data, String outPath, OnOutToLocalListener listener) {
		Utils.multiThreadAsyncTask(new OutToLocalTask(outPath, listener), data);
	}

	/**
	 * Converts and writes on the calling thread; a drawable with no intrinsic size becomes a null
	 * bitmap at this step.
	 */
	public void outToLocalSync(Drawable data, String outPath) {
		outToLocalSync(drawableConvertBitmap(data), outPath);
	}

	/**
	 * 输出bitmap到(文件)本地
	 * 
	 * @param data
	 * @param outPath
	 */
	public void outToLocalSync(Bitmap data, String outPath) {
		// A recycled bitmap is only logged and skipped, so no file is written and no error reaches
		// the caller.
		if (data.isRecycled()) {
			Log.e("Bitmap have recycled!");
			return;
		}
		OutputStream os = null;
		try {
			IOUtils.get().newFile(outPath);
			os = new FileOutputStream(outPath);
			// The output is always JPEG at quality 100, whatever the extension of outPath, so any
			// alpha is lost. I/O errors are printed and rethrown unchecked.
			data.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (os != null) {
				try {
					// Flush and close run even after a failed compress, and errors here are only
					// printed.
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void deleteImageFile(String imagePath) {
		// Removes the media-store row whose DATA column equals the path, asks the media scanner to
		// rescan that path through a broadcast, then deletes the file itself, ignoring the result
		// of the deletion.
		ContentResolver resolver = mContext.getContentResolver();
		// 删除图片
		String where = MediaStore.Images.Media.DATA + "=?";
		resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[] { imagePath });
		// 删除本地数据
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imagePath);
		intent.setData(Uri.fromFile(file));
		mContext.sendBroadcast(intent);
		file.delete();
	}

	/**
	 * 计算缩放比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		// Works on the bounds from an earlier inJustDecodeBounds pass. For landscape images the
		// requested sizes are swapped so that long sides are compared. For example, 4000x3000 with
		// 600x1080 gives targets of 1080x600, heightRatio round(3000/600)=5 and widthRatio
		// round(4000/1080)=4, so 4 is returned.
		final int width = options.outWidth;
		int inSampleSize = 1;
		int outWidth = reqWidth, outHeight = reqHeight;
		if (width > height) {
			outWidth = reqHeight;
			outHeight = reqWidth;
		}
		// When the image is narrower than both targets, the targets become half its own size. So a
		// 400x500 image asked for 600x1080 yields ratios of 2 and 2, and is still halved.
		if (width < outWidth && width < outHeight) {
			outWidth = width / 2;
			outHeight = height / 2;
		}

		if (height > outHeight || width > outWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) outHeight);
			final int widthRatio = Math.round((float) width / (float) outWidth);
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// Stays 1 when the image already fits within both targets.
		return inSampleSize;
	}

	/**
	 * 根据路径获得突破并压缩返回bitmap用于显示
	 * 
	 * @param path
	 * @param outWidth
	 * @param outHeight
	 * @return
	 */
	public Bitmap getSmallBitmap(String path, int outWidth, int outHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills the dimensions into options without allocating pixels; the
		// second decodes with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public Bitmap getSmallBitmap(String path) {
		// Defaults to a 600x1080 target, swapped for landscape images.
		return getSmallBitmap(path, 600, 1080);
	}

	/**
	 * 获取压缩后的地址
	 * 
	 * @param path
	 * @param outWidth
	 * @param outHeight
	 * @return
	 */
	public String getSmallBitmapPath(String path, int outWidth, int outHeight) {
		Bitmap bm = getSmallBitmap(path, outWidth, outHeight);
		if (bm == null) {
			return path;
		}
		// The cache name comes from the source path's hashCode, so the same path always maps to
		// the same file and a repeat call overwrites it. A negative hash keeps its minus sign in
		// the name.
		String outPath = Path.get().SDCARD_CACHE_IMAGE_COMPRESS + path.hashCode() + ".jpg";
		OutputStream os = null;
		try {
			IOUtils.get().newParentDirs(outPath);
			os = new FileOutputStream(outPath);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return path;
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The source path is returned unchanged when the image cannot be decoded or the cache file
		// cannot be opened, as CompressImageTask hands every result on to the picture lists.
		return outPath;
	}

	public String getSmallBitmapPath(String path) {
		return getSmallBitmapPath(path, 600, 1080);
	}

	public Result scanningImage(String path) {
		// Downsamples to the 600x1080 default before decoding.
		Bitmap bm = getSmallBitmap(path);
		return scanningImage(bm);
	}

	public Result scanningImage(Bitmap bitmap) {
		Result result = null;
		// Gray values from BitmapLuminanceSource are thresholded by HybridBinarizer into the
		// black-and-white bitmap that the QR reader works on.
		BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		try {
			// Result stays null when no code is found or it fails checksum or format checks; those
			// exceptions are only printed.
			result = reader.decode(binaryBitmap, hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 得到想要生成二维码的图片（宽高都为屏幕宽的1/3）
	 * 
	 * @param content
	 * @return
	 */
	public Bitmap getQrCodeImage(String content) {
		// Square, a third of the screen width, e.g. 360 pixels on a 1080-wide screen.
		int width = BaseData.get().getScreenWidth() / 3;
		return getQrCodeImage(content, width, width);
	}

	/**
	 * width^height 为 outWidth^outHeight
	 * 
	 * @param content
	 * @param outWidth
	 * @param outHeight
	 * @return
	 */
	public Bitmap getQrCodeImage(String content, int outWidth, int outHeight) {
		// Default margin of 1, passed to ZXing as the MARGIN hint for the quiet zone.
		return getQrCodeImage(content, outWidth, outHeight, 1);
	}

	/**
	 * width^height 为 outWidth^outHeight
	 * 
	 * @param content
	 * @param outWidth
	 * @param outHeight
	 * @param margin
	 * @return
	 */
	public Bitmap getQrCodeImage(String content, int outWidth, int outHeight, int margin) {
		// Passing -1 means no icon, because the resource lookup below fails and leaves the
		// drawable null.
		return getQrCodeImage(content, outWidth, outHeight, margin, -1);
	}

	/**
	 * @param content
	 * @param outWidth
	 * @param outHeight
	 * @param margin
	 * @param icoRes
	 * @return
	 */
	public Bitmap getQrCodeImage(String content, int outWidth, int outHeight, int margin, int icoRes) {
		Drawable ico = null;
		try {
			// Any failure to load the resource, such as an invalid id, is swallowed, and the code
			// is then drawn without an icon.
			ico = BaseData.get().getContext().getResources().getDrawable(icoRes);
		} catch (Exception e) {
		}
		return getQrCodeImage(content, outWidth, outHeight, margin, ico);
	}

	public Bitmap getQrCodeImage(String content, int outWidth, int outHeight, int margin, Drawable icoDrawable) {
		return getQrCodeImage(content, outWidth, outHeight, margin,
				icoDrawable == null ? null : drawableConvertBitmap(icoDrawable));
	}

	/**
	 * icon默认显示在中心
	 * 
	 * @param content
	 * @param outWidth
	 * @param outHeight
	 * @param margin
	 * @param icon
	 * @return
	 */
	public Bitmap getQrCodeImage(String content, int outWidth, int outHeight, int margin, Bitmap icon) {
		Bitmap bm = null;
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Error correction level H, ZXing's highest, so the code can still be read with the centre
		// icon covering part of it.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, margin);
		try {
			// 图像数据转换
			BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE, outWidth, outHeight, hints);
			int w = outWidth, h = outHeight;
			int[] pixels = new int[w * h];
			// Set modules become opaque black and all others opaque white, one int per pixel in
			// row-major order.
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (matrix.get(x, y)) {
						pixels[y * w + x] = 0xff000000;
					} else {
						pixels[y * w + x] = 0xffffffff;
					}
				}
			}
			bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bm.setPixels(pixels, 0, w, 0, 0, w, h);

			// 设置图片
			w = bm.getWidth();
			h = bm.getHeight();
			if (w <= 0 || h <= 0) {
				bm = null;
			}

			int icoW;
			int icoH;
			if (bm != null && icon != null && (icoW = icon.getWidth()) > 0 && (icoH = icon.getHeight()) > 0) {
				// Scales the icon to a fifth of the code's width: with w=360 and a 144-pixel-wide
				// icon, the scale is 0.5 and it is drawn 72 pixels wide. Because the canvas scales
				// about its centre, an icon centred in unscaled coordinates stays centred.
				final float scale = w * 1f / 5 / icoW;
				Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(bm, 0, 0, null);
				canvas.scale(scale, scale, w / 2, h / 2);
				canvas.drawBitmap(icon, (w - icoW) / 2, (h - icoH) / 2, null);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
				bm = newBitmap;
			}
		} catch (Exception e) {
			// Any encoding or drawing failure makes the method return null rather than throw.
			bm = null;
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Called on the main thread after an async save, with isError true when the write failed.
	 */
	public interface OnOutToLocalListener {
		public void finish(String outPath, boolean isError);
	}

	private class OutToLocalTask extends AsyncTask<Object, Void, String> {
		private OnOutToLocalListener mListener;
		private String mOutPath;
		/**
		 * Written on the background thread and read in onPostExecute; AsyncTask orders these two
		 * steps, so no extra synchronization is used.
		 */
		private boolean isError;

		public OutToLocalTask(String outPath, OnOutToLocalListener listener) {
			mListener = listener;
			mOutPath = outPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				Object data = params[0];
				Bitmap bm = null;
				if (data instanceof Drawable) {
					bm = drawableConvertBitmap((Drawable) data);
				} else if (data instanceof Bitmap) {
					bm = ((Bitmap) data);
				} else {
					new ClassCastException(data + " is not support of object!");
				}

				// A null bitmap, from an unsupported type or a drawable with no intrinsic size,
				// makes outToLocalSync throw on isRecycled, which sets isError. Open and write
				// errors inside it are rethrown, so they set isError too.
				outToLocalSync(bm, mOutPath);
			} catch (Exception e) {
				isError = true;
			}
			// The path is returned even on failure, so the listener learns of a failure only
			// through isError.
			return mOutPath;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mListener != null) {
				// Passes mOutPath rather than result; both hold the same string.
				mListener.finish(mOutPath, isError);
			}
		}

	}
}
