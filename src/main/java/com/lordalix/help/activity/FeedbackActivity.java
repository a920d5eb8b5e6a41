/*
 * Collects feedback text, an optional email and any number of picked images, then posts them to
 * the feedback endpoint. Without images, submitFeedback posts at once. With images, it first asks
 * for one upload token per image; onHttpSuccess gathers the tokens, uploads every file once there
 * is one token per image, and the last upload completion posts the feedback with the image URLs
 * joined by commas. picturePaths feeds the grid newest first with a null add slot last, while
 * selectedImages holds the same paths oldest first; the broadcast and long-click handlers keep
 * both lists in step.
 */
package com.lordalix.help.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivovel.activity.GalleryActivity;
import com.mivovel.activity.ImagePreviewActivity;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.io.StringUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.view.Button;
import com.mivovel.view.EditText;
import com.mivovel.view.TextView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.adapter.PictureAdapter;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.utils.HUtils;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 问题反馈界面
 * 
 */
@ContentView(R.layout.activity_problem_feedback)
public class FeedbackActivity extends BASEActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	@ViewInject(R.id.problems_submmit)
	private Button submitButton;
	@ViewInject(R.id.problems_content)
	private EditText contentEditText;
	@ViewInject(R.id.email)
	private EditText emailEditText;
	@ViewInject(R.id.count)
	private TextView countView;
	@ViewInject(R.id.grid_upload_picture)
	private GridView pictureGrid;

	private PictureAdapter pictureAdapter;
	/**
	 * Grid data: picked paths with the newest at index 0 and a trailing null that the adapter
	 * shows as the add slot.
	 */
	private LinkedList<String> picturePaths;
	/**
	 * Paths to upload in pick order; index i here pairs with index i of imageFileNames and
	 * uploadTokens.
	 */
	private ArrayList<String> selectedImages;

	/**
	 * Upload settings built once in initView and handed to every UploadManager created in
	 * onHttpSuccess.
	 */
	private Configuration uploadManager;
	private ProgressBottomMessageDialog progressDialog3;

	/**
	 * Public URLs appended as each upload completes, then joined into the feedbackImages
	 * parameter.
	 */
	private ArrayList<String> uploadedUrls = new ArrayList<String>();
	/**
	 * Tokens appended as each token response arrives; uploads start only when there is one per
	 * selected image.
	 */
	private ArrayList<String> uploadTokens = new ArrayList<String>();
	private ArrayList<String> imageFileNames = new ArrayList<String>();
	/**
	 * Counts successful uploads; reaching selectedImages.size() triggers the final feedback post.
	 */
	private int uploadedCount = 0;

	@Override
	protected void onCreatePre(Bundle savedInstanceState) {
		super.onCreatePre(savedInstanceState);
		setTranslucentStatus();
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		setTitle(getResources().getString(R.string.feedback));
		setBackDrawable(getResources().getDrawable(R.drawable.back));
		submitButton.setOnClickListener(this);
		contentEditText.addTextChangedListener(this);
		picturePaths = new LinkedList<>();
		selectedImages = new ArrayList<>();
		initView();
	}

	private void initView() {
		// The null entry is the add slot that onItemClick opens the gallery for; it stays last
		// because picks are inserted at the front.
		picturePaths.addLast(null);
		pictureAdapter = new PictureAdapter(this, picturePaths);
		pictureGrid.setAdapter(pictureAdapter);
		pictureGrid.setOnItemClickListener(this);
		pictureGrid.setOnItemLongClickListener(this);

		Configuration.Builder builder = new Configuration.Builder();
		// Chunk size 256 KiB, put threshold 512 KiB, no resume recorder, and zone0 as the upload
		// zone.
		uploadManager = builder.chunkSize(256 * 1024).putThreshhold(512 * 1024).connectTimeout(20).responseTimeout(60)
				.recorder((com.qiniu.android.storage.Recorder) null).recorder(null, null).zone(Zone.zone0).build();

		// Shown only before the direct post without images, and dismissed in onHttpComplete.
		progressDialog3 = new ProgressBottomMessageDialog(this);
		progressDialog3.setMessage(getResources().getString(R.string.in_submmit));
	}

	@Override
	public void onBackClick(View v) {
		super.onBackClick(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.problems_submmit:
			submitFeedback();
			break;
		default:
			break;
		}
	}

	private void submitFeedback() {
		// 判断内容是否为空
		if (HUtils.isEditEmpty(contentEditText)) {
			showToast(getResources().getString(R.string.input_feedback_content));
			return;
		}
		// With images, the feedback is posted later from the last upload's completion handler, not
		// from here.
		if (selectedImages.size() != 0) {
			// Resetting the shared lists and counter keeps a second submit from mixing in tokens,
			// names or URLs from an earlier one.
			imageFileNames.clear();
			uploadTokens.clear();
			uploadedUrls.clear();
			uploadedCount = 0;
			for (int i = 0; i < selectedImages.size(); i++) {
				// Generated name plus the suffix from StringUtils.getSuffix; this name becomes the
				// storage key passed to put.
				String imgName = HUtils.getPictureName() + "."
						+ StringUtils.getSuffix(selectedImages.get(i));
				imageFileNames.add(imgName);
				RequestParams params = new RequestParams(
						"http://203.0.113.51:8080/help/message/getQNYToken");
				params.notUseCache();
				params.addBodyParameter("bucketname", "otherimage");
				// Every token request carries the same tag, so onHttpSuccess tells the responses
				// apart only by how many have arrived.
				httpPost(params, "uptoken", false, true);
			}
			return;
		}
		RequestParams params = new RequestParams(
				"http://203.0.113.51:8080/help/feedback/addFeedback");
		params.notUseCache();
		params.addBodyParameter("feedbackContent", contentEditText.getText()
				.toString().trim());
		// 判断邮箱是否为空
		if (HUtils.isEditEmpty(emailEditText)) {
			// An empty value is sent when no email was typed, so the parameter is always present.
			params.addBodyParameter("feedbackUserEmail", "");
		} else {
			params.addBodyParameter("feedbackUserEmail", emailEditText
					.getText().toString().trim());
		}
		progressDialog3.show();
		// No images in this branch, so the list is sent empty.
		params.addBodyParameter("feedbackImages", "");
		httpPost(params, "feedback", false, true);
	}

	@Override
	public void onHttpSuccess(BaseResult result, String tag,
			boolean forceUpdate) {
		super.onHttpSuccess(result, tag, forceUpdate);
		switch (tag) {
		case "uptoken":
			// A rejected token response shows the failure message and adds no token, so the
			// uploads never start.
			if (HUtils.resultJSON(result.getResult())) {
				String token = HUtils.parseJSON(result.getResult(), false);
				uploadTokens.add(token);
				// With three images, the first two token responses only append; the third starts
				// all three uploads.
				if (selectedImages.size() == uploadTokens.size()) {
					if (uploadTokens.size() == imageFileNames.size()) {
						for (int i = 0; i < uploadTokens.size(); i++) {
							UploadManager uploader = new UploadManager(
									uploadManager);

							// Image i is stored under name i with token i, with tokens paired by
							// arrival order.
							uploader.put(selectedImages.get(i),
									imageFileNames.get(i), uploadTokens.get(i),
									new UpCompletionHandler() {

										@Override
										public void complete(String key,
												com.qiniu.android.http.ResponseInfo info,
												JSONObject response) {
											// A failed upload is not counted, so uploadedCount
											// stays below the image count and the feedback post is
											// not sent.
											if (info == null || !info.isOK()) {
												showToast(getResources().getString(R.string.feedback_failure));
												return;
											}
											uploadedUrls
													.add("http://images.example/"
															+ key);
											uploadedCount++;
											// Only the completion that brings the count to the
											// number of images builds and sends the request.
											if (uploadedCount == selectedImages
													.size()) {
												String images = "";
												RequestParams params = new RequestParams(
														"http://203.0.113.51:8080/help/feedback/addFeedback");
												params.notUseCache();

												params.addBodyParameter(
														"feedbackContent",
														contentEditText
																.getText()
																.toString()
																.trim());
												if (HUtils
														.isEditEmpty(emailEditText)) {
													params.addBodyParameter(
															"feedbackUserEmail",
															"");
												} else {
													params.addBodyParameter(
															"feedbackUserEmail",
															emailEditText
																	.getText()
																	.toString()
																	.trim());
												}
												// Joins with commas and no trailing separator, e.g.
												// u1, u2, u3 becomes "u1,u2,u3".
												for (int i = 0; i < uploadedUrls
														.size(); i++) {
													if (i == uploadedUrls
															.size() - 1) {
														images += uploadedUrls
																.get(i);
													} else {
														images += uploadedUrls
																.get(i) + ",";
													}
												}
												params.addBodyParameter(
														"feedbackImages", images);
												// The "feedback" tag routes the server reply to the
												// success or failure toast below.
												httpPost(params, "feedback",
														false, true);
											}
										}
									}, null);
						}
					}
				}
			} else {
				showToast(getResources().getString(R.string.feedback_failure));
			}
			break;
		case "feedback":
			if (HUtils.resultJSON(result.getResult())) {
				showToast(getResources().getString(R.string.feedback_succ));
			} else {
				showToast(getResources().getString(R.string.feedback_failure));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpComplete(String tag, Throwable ex,
			NetworkInterface.HttpCompleteType type,
			boolean hasNetwork, boolean forceUpdate) {
		super.onHttpComplete(tag, ex, type, hasNetwork, forceUpdate);
		// Runs after every request, token requests included, so the dialog is dismissed whichever
		// tag finished.
		progressDialog3.dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows remaining characters from 400, counted on trimmed text, e.g. 10 typed characters
		// shows 390.
		countView.setText("" + (400 - contentEditText.getText().toString()
				.trim().length()));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the null add slot reacts; tapping a picture does nothing.
		if (parent.getItemAtPosition(position) == null) {
			Intent intent = new Intent(this, GalleryActivity.class);
			ImagePreviewActivity.Config config = new ImagePreviewActivity.Config();
			// Single selection, so each pick adds one image.
			config.setGalleryType(ImagePreviewActivity.GalleryType.SELECT_SINGLE);
			config.setSureText(getResources().getString(R.string.send));
			config.setShowInfoPath(true);
			config.setResType(BeanScanFolder.ResType.IMAGE);
			config.setMustOriginal(false);
			config.setResType(BeanScanFolder.ResType.IMAGE);

			intent.putExtra("config", config);
			startActivity(intent);
		}
	}

	@Override
	public void onBroadcastMessage(Context context, Intent intent, String action) {
		super.onBroadcastMessage(context, intent, action);
		switch (action) {
		case "GalleryListActivity_broadcast_selected":
			// Only the first returned path is used.
			ArrayList<String> selectedResults = (ArrayList<String>) intent
					.getSerializableExtra("intent_data");
			// addFirst keeps the newest first and the null slot last, while selectedImages appends
			// the same path at its end.
			picturePaths.addFirst(selectedResults.get(0));
			pictureAdapter.setPictures(picturePaths);
			selectedImages.add(selectedResults.get(0));
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The null add slot cannot be removed.
		if (parent.getItemAtPosition(position) != null) {
			// With A then B picked, picturePaths is [B, A, null] and selectedImages is [A, B];
			// long-pressing position 0 removes B from both, since 2 - 1 - 0 = 1.
			picturePaths.remove(position);
			pictureAdapter.setPictures(picturePaths);
			// the grid shows the newest picture first, selectedImages keeps the oldest first
			selectedImages.remove(selectedImages.size() - 1 - position);
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

}
