/*
 * Lets the signed-in user edit their profile: it loads the current profile from the server, fills
 * the form, and posts the edited fields back, uploading a new avatar first when one was chosen. On
 * create it hides the main view, fills the grid adapter with every label held by UserSession, sets
 * up the pickers and the upload manager, then requests the profile; the reply fills the form and
 * fades the view in. Submitting takes one of two paths: with no new image it posts the profile at
 * once, otherwise it asks the server for an upload token, uploads the image, and posts the profile
 * from the upload callback. onHttpSuccess dispatches each reply by its consumer tag, and
 * onHttpComplete dismisses the shared progress dialog, so loadUserInfo must have created that
 * dialog before any other request finishes. Checked labels are kept as the comma-terminated string
 * labelIds, which the label holders edit and submission sends.
 */
package com.lordalix.help.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.mivovel.view.pickerview.wheel.OptionsPickerView;
import com.mivovel.view.pickerview.wheel.TimePickerView;
import com.mivovel.activity.GalleryActivity;
import com.mivovel.activity.ImagePreviewActivity;
import com.mivovel.adapter.ViewHolder;
import com.mivovel.bean.BeanOptions;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.bean.Countrys;
import com.mivovel.content.SharedPreferences;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Utils;
import com.mivovel.view.CheckBox;
import com.mivovel.view.EditText;
import com.mivovel.view.RoundImageView;
import com.mivovel.view.TextView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.window.interaction.SimpleMenuDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.bean.UserEdit;
import com.lordalix.help.bean.UserLabel;
import com.lordalix.help.dialog.CityDialog;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.QuietLoginTask;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.view.LableDecoration;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * modify data activity.
 */
@ContentView(R.layout.activity_data_edit)
public class EditDataActivity extends BASEActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Broadcast action sent after a successful profile save or label delete; onBroadcastMessage in
	 * this activity reacts to it by reloading the session or the label list.
	 */
	public static final String UPDATE_DATA_ACTION = "broadcast_update_data";

	@ViewInject(R.id.change_head_img)
	private LinearLayout changeHeadLayout;
	@ViewInject(R.id.head_image)
	private RoundImageView headImage;

	@ViewInject(R.id.nick)
	private EditText nickInput;
	@ViewInject(R.id.sex)
	private TextView sexView;
	@ViewInject(R.id.home_location)
	private TextView locationView;
	@ViewInject(R.id.edit_sign)
	private EditText signInput;
	@ViewInject(R.id.birthday)
	private TextView birthdayView;

	@ViewInject(R.id.email)
	private EditText emailInput;

	/**
	 * Avatar source menu (album or camera); a new one is built on each click of the head-image
	 * row.
	 */
	private SimpleMenuDialog photoDialog;
	private SimpleMenuDialog genderDialog;
	private TimePickerView datePicker;
	private CityDialog cityDialog;

	/**
	 * Shared progress dialog, created only in loadUserInfo and reused for submits; onHttpComplete
	 * dismisses it after every request.
	 */
	private ProgressBottomMessageDialog progressDialog2;
	/**
	 * Selected label type ids, each followed by a comma, e.g. "3,7,"; the trailing commas let
	 * checks match ",7," inside ","+labelIds without hitting "17". Submission strips the final
	 * comma and sends "3,7".
	 */
	private String labelIds = "";

	private UploadManager uploadManager;
	/**
	 * Local path of a newly chosen avatar; empty means the avatar is unchanged and submitInfo
	 * skips the upload.
	 */
	private String imagePath = "";
	/**
	 * Storage key built in submitInfo for the pending upload; sent with the token request and
	 * reused for the upload itself.
	 */
	private String imageKey = "";
	/**
	 * Filled by bindLabelItem with the session labels whose type name matches a bound grid item.
	 */
	private ArrayList<UserLabel.Data> selectedLabels = new ArrayList<>();

	/**
	 * True while the avatar menu is the open dialog, false for the gender menu; both dialogs
	 * report to onItemClick, which reads this to know whose item was tapped.
	 */
	private boolean isPickingHeadImage;

	/**
	 * Adapter callback from the base activity; delegates to bindLabelItem with the casts it needs,
	 * which hold because onMakeViewHolder only creates Holder cells.
	 */
	@Override
	public void onBindItemView(ViewHolder holder, int position, Object data, int itemViewType) {
		bindLabelItem((Holder) holder, position, (UserLabel.Data) data, itemViewType);
	}

	/**
	 * Every grid cell is created as a Holder by createLabelHolder.
	 */
	@Override
	public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
		return createLabelHolder(parent, position, viewType);
	}

	@Override
	protected void onCreatePre(Bundle savedInstanceState) {
		super.onCreatePre(savedInstanceState);
		setTranslucentStatus();
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		setTitle(getResources().getString(R.string.edit));
		setBackDrawable(getResources().getDrawable(R.drawable.back));
		setRightA(getResources().getString(R.string.complete));
		// Stays hidden until the loadinfo reply arrives, when onHttpSuccess makes it visible and
		// fades it in.
		findViewById(R.id.main).setVisibility(View.INVISIBLE);
		UserLabel labels = UserSession.getInstance().getAllLabels();

		// Every known label becomes a grid cell; the user's own labels are marked checked later,
		// during binding.
		for (int i = 0; i < labels.getData().size(); i++) {
			getRecAdapter().add(labels.getData().get(i));
		}
		initViews();
		// Besides requesting the profile, this creates progressDialog2, which submitInfo and
		// onHttpComplete rely on.
		loadUserInfo();
	}

	private void loadUserInfo() {
		progressDialog2 = new ProgressBottomMessageDialog(this);
		progressDialog2.setMessage(getResources().getString(R.string.in_loading));
		progressDialog2.show();
		RequestParams params = new RequestParams("http://203.0.113.1:8080/help/user/loadUserInfo");
		params.notUseCache();
		params.addBodyParameter("userId", UserSession.getInstance().getUserId());
		// The reply comes back to onHttpSuccess under the tag loadinfo.
		httpGet(params, "loadinfo", false, true);
	}

	private void initViews() {
		// Puts the cursor after any existing signature text.
		signInput.setSelection(signInput.length());
		changeHeadLayout.setOnClickListener(this);
		locationView.setOnClickListener(this);
		sexView.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		((RecyclerView) getAdapterView()).setLayoutManager(new GridLayoutManager(this, 4));
		((RecyclerView) getAdapterView()).addItemDecoration(new LableDecoration());
		// Date-only picker for the birthday; years run from 1896 up to the current year read from
		// the clock, so a current year Y gives the range 1896..Y, and it opens on today.
		datePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		String date = new SimpleDateFormat("yyyy").format(new Date());
		com.mivovel.utils.Log.i(date);
		// The yyyy pattern yields a four-digit year, which parseInt turns into the upper end of
		// the picker range.
		int actualDate = Integer.parseInt(date);
		datePicker.setRange(1896, actualDate);
		datePicker.setTime(new Date());
		// Non-cyclic, so scrolling stops at both ends of the range instead of wrapping.
		datePicker.setCyclic(false);
		datePicker.setCancelable(true);
		//创建uploadManager对象
		com.qiniu.android.storage.Configuration config = new com.qiniu.android.storage.Configuration.Builder()
				.chunkSize(256 * 1024)
				.putThreshhold(512 * 1024)
				.connectTimeout(20)
				.responseTimeout(60)
				.recorder((com.qiniu.android.storage.Recorder) null)
				.recorder(null, null)
				.zone(Zone.zone0)
				.build();
		// Built from the config above: 256 KiB chunks (262,144 bytes), a put threshold of 512 KiB
		// (524,288 bytes), 20 s connect and 60 s response timeouts, and the first storage zone.
		// The one manager serves every avatar upload from this screen.
		uploadManager = new UploadManager(config);
	}

	@Override
	public void onBackClick(View view) {
		super.onBackClick(view);
	}

	@Override
	public void onClick(View v) {
		// The two menu dialogs are rebuilt on each click and share this activity as item listener,
		// so the flag set before each show is what tells onItemClick which menu was tapped.
		switch (v.getId()) {
			case R.id.change_head_img:
				isPickingHeadImage = true;
				photoDialog = new SimpleMenuDialog(this, getResources().getString(R.string.photograph),
						getResources().getString(R.string.taking_pictures));
				photoDialog.setOnItemClickListener(this);
				photoDialog.show();
				break;
			case R.id.sex:
				isPickingHeadImage = false;
				genderDialog = new SimpleMenuDialog(this, getResources().getString(R.string.male),
						getResources().getString(R.string.female));
				genderDialog.setOnItemClickListener(this);
				genderDialog.show();
				break;
			case R.id.home_location:
				showCityDialog();
				break;
			case R.id.birthday:
				showBirthdayPicker();
				break;
		}
	}

	/**
	 * Builds three parallel nested name lists for a province, city, county picker:
	 * option2Items.get(i) holds the cities of province i and option3Items.get(i).get(j) the
	 * counties of city j in it. The BeanOptions objects only carry name and code while the name is
	 * copied out; codes are not kept.
	 */
	private void showLocationPicker() {
		ArrayList<String> option1Items = new ArrayList<>();
		ArrayList<List<String>> option2Items = new ArrayList<>();
		ArrayList<List<List<String>>> option3Items = new ArrayList<>();
		ArrayList<Countrys.BeanProvince> provinces = Countrys.get().getDefaultCountry().getProvinces();

		for (int i = 0; i < provinces.size(); i++) {
			BeanOptions option = new BeanOptions();
			option.setName(provinces.get(i).getName());
			option.setCode(provinces.get(i).getCode());
			option1Items.add(option.getName());

			ArrayList<String> options2Items_01 = new ArrayList<String>();
			ArrayList<List<String>> options3Items_01 = new ArrayList<List<String>>();

			for (int j = 0; j < provinces.get(i).getCitys().size(); j++) {
				BeanOptions option2 = new BeanOptions();
				option2.setName(provinces.get(i).getCitys().get(j).getName());
				option2.setCode(provinces.get(i).getCitys().get(j).getCode());
				options2Items_01.add(option2.getName());

				ArrayList<String> options3Items_01_01 = new ArrayList<String>();
				for (int k = 0; k < provinces.get(i).getCitys().get(j).getCountys().size(); k++) {
					BeanOptions option3 = new BeanOptions();
					option3.setName(provinces.get(i).getCitys().get(j).getCountys().get(k).getName());
					option3.setCode(provinces.get(i).getCitys().get(j).getCountys().get(k).getCode());
					options3Items_01_01.add(option3.getName());
				}

				options3Items_01.add(options3Items_01_01);
			}

			option2Items.add(options2Items_01);
			option3Items.add(options3Items_01);
		}

		OptionsPickerView pickerView = new OptionsPickerView(this);
		pickerView.setPicker(option1Items, option2Items, option3Items, true);
		pickerView.setCyclic(false, false, false);
		pickerView.show();
		// The listener is set after show and receives the chosen index in each of the three
		// columns.
		pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsIndexSelectListener() {
			@Override
			public void onOptionsSelected(int idx1, int idx2, int idx3) {
				StringBuilder location = new StringBuilder();
				location.append(option1Items.get(idx1) + " ");
				location.append(option2Items.get(idx1).get(idx2) + " ");
				// A city can have no counties; then the third part is left out, so indexes (0,2,0)
				// with an empty county list give "Province City", otherwise "Province City
				// County".
				List list = option3Items.get(idx1).get(idx2);
				location.append(list.size() > 0 ? (option3Items.get(idx1).get(idx2)
						.get(idx3) + " ") : "");
				// trim removes the trailing space every appended part carries.
				locationView.setText(location.toString().trim());
			}
		});

	}

	@Override
	public void onRightItemClick(View v, int index) {
		super.onRightItemClick(v, index);
		// Index 0 triggers submission; other indexes do nothing here beyond the base handling.
		switch (index) {
			case 0:
				submitInfo();
				break;
		}
	}

	/**
	 * With no new avatar it posts the profile at once under edit_data; with one it requests an
	 * upload token under uptoken, and the profile post is sent later from the upload callback in
	 * onHttpSuccess.
	 */
	private void submitInfo() {
		if (imagePath.equals("")) {
			// imagePath is empty on this path, so userImage goes out as an empty string.
			progressDialog2.setMessage(getResources().getString(R.string.in_submmit));
			progressDialog2.show();
			RequestParams params = new RequestParams("http://203.0.113.1:8080/help/user/compileUser");
			params.notUseCache();
			params.addBodyParameter("userId", UserSession.getInstance().getUserId());
			params.addBodyParameter("userImage", imagePath);
			params.addBodyParameter("userName", nickInput.getText().toString().trim());
			params.addBodyParameter("userGender", sexView.getText().toString().trim());
			params.addBodyParameter("userLocation", locationView.getText().toString().trim());
			params.addBodyParameter("userIntro", signInput.getText().toString().trim());
			params.addBodyParameter("userBirthday", birthdayView.getText().toString().trim());
			params.addBodyParameter("userEmail", emailInput.getText().toString().trim());
			// Drops the trailing comma, e.g. "3,7," becomes "3,7"; an empty labelIds stays empty.
			params.addBodyParameter("str", labelIds.replaceAll(",$", ""));
			httpPost(params, "edit_data", false, true);
		} else {
			// Keeps the last four characters of the path as the extension, e.g. ".jpg" from
			// "a.jpg", but "jpeg" from "a.jpeg"; a path under four characters makes substring
			// throw.
			String subString = imagePath.substring(imagePath.length() - 4, imagePath.length());
			// nextDouble is in [0,1), so the product truncates to 0..899999 and adding 100000
			// gives a six-digit number 100000..999999.
			int r1 = (int) (new Random().nextDouble() * 900000) + 100000;
			String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// Key is six random digits, then the 14-digit timestamp, then the extension, e.g.
			// 482913 followed by 14 digits and ".jpg", 24 characters in all.
			imageKey = r1 + name + subString;
			RequestParams params = new RequestParams("http://203.0.113.1:8080/help/message/getQNYToken");
			params.notUseCache();
			// The token is requested for this bucket and this exact key, and the upload later uses
			// the same imageKey.
			params.addBodyParameter("bucketname", "userimage");
			params.addBodyParameter("key", imageKey);
			httpPost(params, "uptoken", false, true);
		}

	}

	/**
	 * Copies the loaded profile into the form, replacing each field's text, and loads the avatar
	 * image.
	 */
	private void fillUserInfo(UserEdit.Data user) {
		nickInput.setText(user.getUser_name());
		this.nickInput.setSelection(nickInput.getText().toString().trim().length());
		sexView.setText(user.getUser_gender());
		locationView.setText(user.getUser_location());
		signInput.setText(user.getUser_intro());
		birthdayView.setText(user.getUser_birthday());
		emailInput.setText(user.getUser_email());

		// The default avatar shows while the image loads and stays if loading fails.
		ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
		builder.setLoadingDrawableId(R.drawable.ic_default_avatar);
		builder.setFailureDrawableId(R.drawable.ic_default_avatar);
		ImageUtils.get().display(headImage, user.getUser_image(), builder.build());
	}

	/**
	 * http 异步请求返回成功.
	 *
	 * @param result   请求结果数据模型,{@link BaseResult#getResult()}
	 * @param consumer 请求标志
	 */
	@Override
	public void onHttpSuccess(BaseResult result, String consumer, boolean isCache) {
		// Dispatches on the consumer tag given when each request was sent: loadinfo, edit_data,
		// label, uptoken or dellabel.
		super.onHttpSuccess(result, consumer, isCache);
		switch (consumer) {
			case "loadinfo":
				// Parses the result into UserEdit; the callback fills the form and reveals the
				// main view hidden in onViewCreated.
				RequestHelper.request(result.getResult(), UserEdit.class, new RequestHelper.ResultCallback<UserEdit>() {
					@Override
					public void onSuccess(UserEdit user) {
						fillUserInfo(user.getData());
						View view = findViewById(R.id.main);
						view.setVisibility(View.VISIBLE);
						//open animator
						ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
						// A 720 ms fade of the revealed view from fully transparent to opaque.
						animator.setDuration(720);
						animator.start();
					}
				});
				break;
			case "edit_data":
				// resultJSON decides whether the server reported success; on failure this branch
				// does nothing and onHttpComplete still closes the dialog.
				if (HUtils.resultJSON(result.getResult())) {
					showToast(getResources().getString(R.string.update_succ));
					// onBroadcastMessage in this activity handles the same action, reloading the
					// session or the label list.
					sendBroadcastMessage(UPDATE_DATA_ACTION);
					// Mirrors the saved name, gender, location and intro into the session and
					// persists it with restoreLocal; birthday, email and avatar are not copied
					// here.
					UserSession session = UserSession.getInstance();
					session.setUserName(nickInput.getText().toString());
					session.setUserGender(sexView.getText().toString());
					session.setUserLocation(locationView.getText().toString());
					session.setUserIntro(signInput.getText().toString());
					UserSession.getInstance().restoreLocal(session);
					List<UserLabel.Data> list = new ArrayList();

					// split drops trailing empty strings, so "3,7," gives ["3","7"]; the loops
					// then collect each adapter label whose label id equals one of those entries.
					String[] arrayStr = labelIds.split(",");

					for (int item = 0; item < getAbsAdapter().getCount(); item++) {
						for (int i = 0; i < arrayStr.length; i++) {
							if (arrayStr[i].equals(((UserLabel.Data) getAbsAdapter().getItemData(item)).getLabel_id())) {
								list.add((UserLabel.Data) getAbsAdapter().getItemData(item));
							}
						}
					}
					UserLabel myLabels = new UserLabel();
					myLabels.setData(list);
					sendBroadcastMessage(UPDATE_DATA_ACTION);
					break;
				}
				break;
			case "label":
				// Labels fetched by loadLabels replace the global label set held by UserSession.
				RequestHelper.request(result.getResult(), UserLabel.class, new RequestHelper.ResultCallback<UserLabel>() {
					@Override
					public void onSuccess(UserLabel data) {
						UserSession.setAllLabels(data);
					}
				});
				break;
			case "uptoken":
				// Only a successful token reply starts the upload.
				if (HUtils.resultJSON(result.getResult())) {
					String tokenResult = HUtils.parseJSON(result.getResult(), false);
					// The put is asynchronous; the handler runs when the upload ends, using
					// imagePath and imageKey as set by submitInfo.
					uploadManager.put(imagePath, imageKey, tokenResult, new UpCompletionHandler() {
						@Override
						public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject res) {
							com.mivovel.utils.Log.i(key + "  " + info.isOK() + res);
							// A failed upload ends here: no profile post is sent.
							if (!info.isOK()) {
								return;
							}
							RequestParams params = new RequestParams("http://203.0.113.1:8080/help/user/compileUser");
							params.notUseCache();
							params.addBodyParameter("userId", UserSession.getInstance().getUserId());
							params.addBodyParameter("userName", nickInput.getText().toString().trim());
							// The avatar URL is the CDN prefix followed by the key the upload
							// stored.
							params.addBodyParameter("userImage", "http://cdn.example/" + key);
							params.addBodyParameter("userGender", sexView.getText().toString().trim());
							params.addBodyParameter("userLocation", locationView.getText().toString().trim());
							params.addBodyParameter("userIntro", signInput.getText().toString().trim());
							params.addBodyParameter("userBirthday", birthdayView.getText().toString().trim());
							params.addBodyParameter("userEmail", emailInput.getText().toString().trim());
							params.addBodyParameter("str", labelIds.replaceAll(",$", ""));
							httpPost(params, "edit_data", false, true);
							// Shown again because the token request's completion already dismissed
							// it; the edit_data completion dismisses it once more.
							progressDialog2.setMessage(getResources().getString(R.string.in_submmit));
							progressDialog2.show();
						}
					}, null);
					break;
				}
				break;
			case "dellabel":
				// After a label delete succeeds, the same broadcast triggers a reload, and the
				// adapter labels matching labelIds are collected as in edit_data.
				if (HUtils.resultJSON(result.getResult())) {
					sendBroadcastMessage(UPDATE_DATA_ACTION);
					List<UserLabel.Data> list = new ArrayList();
					String[] arrayStr = labelIds.split(",");

					for (int item = 0; item < getAbsAdapter().getCount(); item++) {
						for (int i = 0; i < arrayStr.length; i++) {
							if (arrayStr[i].equals(((UserLabel.Data) getAbsAdapter().getItemData(item)).getLabel_id())) {
								list.add((UserLabel.Data) getAbsAdapter().getItemData(item));
							}
						}
					}
					UserLabel userLabel = new UserLabel();
					userLabel.setData(list);
				}
				break;
		}


	}

	@Override
	public void onHttpComplete(String consumer, Throwable ex, NetworkInterface.HttpCompleteType completeType, boolean isCache, boolean isException) {
		super.onHttpComplete(consumer, ex, completeType, isCache, isException);
		// Runs for every finished request, successful or not, and closes the shared dialog.
		progressDialog2.dismiss();
	}

	/**
	 * AdapterView被单击(触击)后触发。
	 *
	 * @param parent   发生单击动作的AdapterView
	 * @param view     单击的AdapterView中的某个项
	 * @param position 被点击的view的位置（position）
	 * @param id       被点击的view的id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The flag set in onClick picks which dialog's menu the clicked position belongs to.
		if (isPickingHeadImage) {
			String item = photoDialog.getMenuItem(position);
			// Items are matched by their displayed text, using the same string resources that
			// built the dialog.
			if (item.equals(getResources().getString(R.string.photograph))) {
				// Album path: opens the gallery for one image with circular edit; the choice comes
				// back as a broadcast handled in onBroadcastMessage.
				Intent intent = new Intent(this, GalleryActivity.class);
				ImagePreviewActivity.Config config = new ImagePreviewActivity.Config();
				//set gallery type
				config.setGalleryType(ImagePreviewActivity.GalleryType.SELECT_SINGLE_EDIT_CIRCLE);
				config.setSureText("发送");
				config.setShowInfoPath(true);
				config.setResType(BeanScanFolder.ResType.IMAGE);
				config.setMustOriginal(false);
				//set res type image
				config.setResType(BeanScanFolder.ResType.IMAGE);
				intent.putExtra("config", config);
				startActivity(intent);
			} else if (item.equals(getResources().getString(R.string.taking_pictures))) {
				// Camera path with a 720 by 720 crop; the title passed here is what
				// onPictureSelected checks before taking the image.
				openCameraWithCrop(720, 720, getResources().getString(R.string.taking_pictures));
			}
		} else {
			// Gender is written only when the item matches one of the two known strings.
			String item = genderDialog.getMenuItem(position);
			if (item.equals(getResources().getString(R.string.male))) {
				sexView.setText(item);
			} else if (item.equals(getResources().getString(R.string.female))) {
				sexView.setText(item);
			}
		}
	}


	@Override
	public void onPictureSelected(String source, String title) {
		super.onPictureSelected(source, title);
		// Only captures started with this title update the avatar; a non-empty imagePath then
		// makes submitInfo upload it.
		if (title.equals(getResources().getString(R.string.taking_pictures))) {
			ImageUtils.get().display(headImage, source);
			imagePath = source;
			com.mivovel.utils.Log.i(imagePath);

		}
	}

	/**
	 * Finds each session label whose type name equals that of the grid item at index and sends a
	 * delete for that label id under dellabel, one request per match; with no match nothing is
	 * sent.
	 */
	private void removeLabel(int index) {
		for (int j = 0; j < UserSession.getInstance().getUserLabels().getData().size(); j++) {
			if (UserSession.getInstance().getUserLabels().getData().get(j).getLabelType_type().equals((((UserLabel.Data)
					getRecAdapter().getItemData(index)).getLabelType_type()))) {
				com.mivovel.utils.Log.i((((UserLabel.Data) getRecAdapter().getItemData(index)).getLabelType_type())
						+ "  " + UserSession.getInstance().getUserLabels().getData().get(j).getLabel_id()
						+ "========================");
				String label_id = UserSession.getInstance().getUserLabels().getData().get(j).getLabel_id();
				RequestParams params = new RequestParams("http://203.0.113.1:8080/help/user/delUserLabel");
				params.notUseCache();
				params.addBodyParameter("labelId", label_id);
				httpGet(params, "dellabel", false, true);
			}

		}
	}

	/**
	 * Each call re-registers the select listener on the single picker built in initViews.
	 */
	private void showBirthdayPicker() {
		datePicker.show();
		datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelected(Date date) {
				// Formats the chosen day as a four-digit year, two-digit month and two-digit day
				// joined by hyphens.
				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
				String birthday = dateFormatter.format(date);
				birthdayView.setText(birthday);
				datePicker.hide();
			}
		});
	}

	private void showCityDialog() {
		// A fresh dialog per click; its listener writes the chosen location string into the form
		// as is.
		cityDialog = new CityDialog(this);
		cityDialog.show();
		cityDialog.setPickerListener(new CityDialog.OnPickerListener() {
			@Override
			public void onSelected(String location) {
				locationView.setText(location);
				cityDialog.dismiss();
			}
		});
	}

	@Override
	public void onBroadcastMessage(Context context, Intent intent, String action) {
		super.onBroadcastMessage(context, intent, action);
		switch (action) {
			// The gallery sends the selected paths as a serializable list; only the first is used,
			// matching the single-select config.
			case "GalleryListActivity_broadcast_selected":
				ArrayList<String> images = (ArrayList<String>) intent.getSerializableExtra("intent_data");
				imagePath = images.get(0);
				ImageUtils.get().display(headImage, images.get(0));
				break;
			// Tries the stored phone and password, then the stored openId; a found session starts
			// QuietLoginTask in the background, otherwise labels are reloaded. When phone and
			// password were both stored but no session loaded, the stored password is cleared
			// first.
			case UPDATE_DATA_ACTION:
				com.mivovel.utils.Log.i("update data=====================message");
				SharedPreferences p = new SharedPreferences();
				String phone = p.readData("phone", "");
				String pass = p.readData("psw", "");
				UserSession pwdAuthorSession = SessionManager.getInstance().
						loadByCredentials(phone, pass);
				if (pwdAuthorSession == null) {
					String openId = p.readData("openId", "");
					pwdAuthorSession = SessionManager.getInstance().loadByKey(openId);
				}
				if (pwdAuthorSession != null) {
					Utils.multiThreadAsyncTask(new QuietLoginTask(), new Void[]{});
				} else {
					if (!(phone.equals("")) && !(pass.equals(""))) {
						p.saveData("psw", "");
						loadLabels();
					} else {
						loadLabels();
					}
				}
				break;
		}

	}


	/**
	 * The label list may come from cache for up to 8 hours (8*60*60*1000 = 28,800,000 ms); the
	 * connect timeout is 6,000 ms. The reply is handled under label.
	 */
	private void loadLabels() {
		RequestParams params = new RequestParams("http://203.0.113.1:8080/help/home/getLabels");
		params.setCacheMaxAge(8 * 60 * 60 * 1000);
		params.setConnectTimeout(6 * 1000);
		httpGet(params, "label", false, false);
	}

	/**
	 * Sets the text, then the initial checked state from labelIds; binding is true only around
	 * that first setChecked, so the listener ignores it. The loop then checks the box when the
	 * session's own labels contain this type name; that call runs with binding false, so the
	 * listener fires and may append the item's type id to labelIds. Each match is also added to
	 * selectedLabels.
	 */
	public void bindLabelItem(Holder holder, int pos, UserLabel.Data data, int type) {
		super.onBindItemView(holder, pos, data, type);
		holder.checkBox.setText(data.getLabelType_type());
		holder.binding = true;
		// The leading comma makes ids match whole entries: labelIds "13,7," becomes ",13,7,",
		// which contains ",7," but not ",3,".
		holder.checkBox.setChecked(("," + labelIds).contains("," + data.getLabelType_id() + ","));
		holder.binding = false;
		UserLabel labels = UserSession.getInstance().getUserLabels();
		for (int i = 0; i < labels.getData().size(); i++) {
			if (labels.getData().get(i).getLabelType_type().
					equals((((UserLabel.Data) getRecAdapter().getItemData(pos)).getLabelType_type()))) {
				holder.checkBox.setChecked(true);
				selectedLabels.add(labels.getData().get(i));
			}
		}
	}

	/**
	 * 创建RecAdapter的Holder实现绑定View和数据
	 *
	 * @param parent   The ViewGroup into which the new View will be added after it is bound to
	 *                 an adapter position.
	 * @param position The adapter position of the item.
	 * @param viewType The view type of the new View.
	 * @return 返回自定义的Holder
	 */
	public Holder createLabelHolder(ViewGroup parent, int position, int viewType) {
		// Each grid cell is inflated from item_adapter_label.
		return new Holder(getData().inflate(R.layout.item_adapter_label), viewType);
	}

	/**
	 * 自定义的Holder
	 */
	public class Holder extends ViewHolder {
		/**
		 * Shows the label type name; its checked state tracks labelIds.
		 */
		CheckBox checkBox;
		/**
		 * Set by bindLabelItem while it assigns the initial checked state, so the change listener
		 * returns without editing labelIds.
		 */
		boolean binding;

		public Holder(View itemView, int itemViewType) {
			super(itemView, itemViewType);
			checkBox = (CheckBox) itemView.findViewById(R.id.label);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ignores the change made by bindLabelItem's first setChecked.
					if (binding) {
						return;
					}
					// Checking appends the item's type id and a comma unless it is already there;
					// unchecking removes "id," from labelIds, so unchecking 7 in "3,7," leaves
					// "3,".
					if (isChecked) {
						if (!("," + labelIds).contains("," + ((UserLabel.Data) getRecAdapter().getItemData(getAdapterPosition())).getLabelType_id() + ",")) {
							labelIds = labelIds + ((UserLabel.Data) getRecAdapter().getItemData(getAdapterPosition())).getLabelType_id() + ",";
						}
					} else {
						if (labelIds.contains(((UserLabel.Data) getRecAdapter().getItemData(getAdapterPosition())).getLabelType_id() + ",")) {
							labelIds = labelIds.replace(((UserLabel.Data) getRecAdapter().getItemData(getAdapterPosition())).getLabelType_id() + ",", "");
						}
					}
					// Unchecking also asks the server, through removeLabel, to delete the user's
					// label with the same type name.
					if (!isChecked) {
						removeLabel(getAdapterPosition());
					}
				}
			});
		}
	}
}
