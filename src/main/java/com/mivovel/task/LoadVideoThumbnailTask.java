/*
 * Loads a video thumbnail for a file path in the background and fades it into the given ImageView,
 * falling back to a bundled drawable when no thumbnail is returned.
 */
package com.mivovel.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.io.ScanSdData;

public class LoadVideoThumbnailTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView image;

	public LoadVideoThumbnailTask(ImageView image) {
		this.image = image;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// params[0] is the video file path.
		String path = params[0];
		Bitmap bitmap = ScanSdData.get().getVideoThumbnail(path);
		if (bitmap == null) {
			// 如果没有则使用默认视频图片
			bitmap = BitmapFactory.decodeResource(BaseData
					.get().getContext().getResources(),
					R.drawable.f_ic_gallery_loading);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (image != null) {
			// The view fades from 30% to full opacity over 300 ms as the bitmap is set.
			final AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
			animation.setDuration(300);
			image.startAnimation(animation);
			image.setImageBitmap(result);
		}
	}
}
