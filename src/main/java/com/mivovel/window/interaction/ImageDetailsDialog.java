/*
 * Shows a details dialog for one image: name, date, pixel size, source, path, file size, camera
 * and GPS location. The details come either ready-made from the caller or from the image file's
 * EXIF tags, which the second constructor reads into mDetails before the dialog is created.
 * onCreate then inflates the layout into the parent's display slot, and init copies each value
 * into its row and hides every row whose value is null. When the image has GPS tags, a
 * reverse-geocoding request runs in the background. Its callback replaces the location text and
 * stores the result in mAddress, and isGetLocationing blocks the location row's click and
 * long-press until that callback arrives.
 */
package com.mivovel.window.interaction;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.mivovel.R;
import com.mivovel.activity.ImagePreviewActivity;
import com.mivovel.app.BaseActivity;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanBaiduAddress;
import com.mivovel.bean.BeanImageDetails;
import com.mivovel.io.IOUtils;
import com.mivovel.io.StringUtils;
import com.mivovel.net.GetData;
import com.mivovel.utils.Log;
import com.mivovel.view.TextView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ImageDetailsDialog extends InteractionDialog {
	private BeanImageDetails mDetails;
	private BeanBaiduAddress mAddress;
	private View name_layout;
	private View date_layout;
	private View pixel_layout;
	private View source_layout;
	private View path_layout;
	private View size_layout;
	private View camera_layout;
	private View location_layout;
	private TextView name;
	private TextView date;
	private TextView pixel;
	private TextView source;
	private TextView path;
	private TextView size;
	private TextView camera;
	private TextView location;
	/**
	 * Set only by the path-based constructor. The first constructor leaves it null, and
	 * initImageFileInfo dereferences it.
	 */
	private ImagePreviewActivity.Config mConfig;
	private Context mContext;
	/**
	 * Fallback width and height, used only when the array has at least two entries and EXIF gives
	 * no usable value.
	 */
	private int[] defWH;
	/**
	 * True from the start of a reverse-geocoding request until either callback runs.
	 */
	private boolean isGetLocationing;

	/**
	 * Uses the given details as they are; no file is read and no location lookup is started.
	 */
	public ImageDetailsDialog(Context context, BeanImageDetails details) {
		super(context); 
		this.mContext = context;
		this.mDetails = details;
	}

	public ImageDetailsDialog(Context context, String imagePath,
			ImagePreviewActivity.Config mConfig, int[] defWH) {
		super(context);
		// defWH and mConfig must be assigned before initImageFileInfo runs, because it reads both
		// of them.
		this.defWH = defWH;
		this.mConfig = mConfig;
		this.mContext = context;
		this.mDetails = new BeanImageDetails();
		initImageFileInfo(imagePath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated layout becomes the parent's display view, so the findViewById calls in init
		// resolve against it through the parent's fallback lookup.
		setDisplayView(BaseData.get().getInflater().inflate(
				R.layout.f_dialog_image_details, null));
		init();
	}

	private void init() {
		final ClipboardManager myClipboard = (ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		name_layout = findViewById(R.id.name_layout);
		date_layout = findViewById(R.id.date_layout);
		pixel_layout = findViewById(R.id.pixel_layout);
		source_layout = findViewById(R.id.source_layout);
		path_layout = findViewById(R.id.path_layout);
		size_layout = findViewById(R.id.size_layout);
		camera_layout = findViewById(R.id.camera_layout);
		location_layout = findViewById(R.id.location_layout);
		name = (TextView) findViewById(R.id.name);
		date = (TextView) findViewById(R.id.date);
		pixel = (TextView) findViewById(R.id.pixel);
		source = (TextView) findViewById(R.id.source);
		path = (TextView) findViewById(R.id.path);
		size = (TextView) findViewById(R.id.size);
		camera = (TextView) findViewById(R.id.camera);
		location = (TextView) findViewById(R.id.location);
		Log.i("fileName = " + mDetails.getName());
		name.setText(mDetails.getName());
		camera.setText(mDetails.getCamera());
		String dates = mDetails.getDate();
		// The date string carries <br/> and font markup built in initImageFileInfo, so it is
		// rendered as HTML rather than as plain text.
		if (dates != null)
			date.setText(Html.fromHtml(dates));
		pixel.setText(mDetails.getPixel());
		source.setText(mDetails.getSource());
		path.setText(mDetails.getPath());
		size.setText(mDetails.getSize());

		path.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copeToClipBoard(myClipboard, (TextView) v);
				return true;
			}
		});
		location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the lookup is still running, neither mAddress nor the final text is ready,
				// so the click does nothing.
				if (isGetLocationing)
					return;
				String url = "";
				Uri uri = null;
				// A geocoded address gives the geo URI its coordinates and a readable query label.
				// Otherwise the raw EXIF coordinates are used.
				if (mAddress != null) {
					url = "geo:" + mAddress.getRow().getResult().getLocation().getLat()
							+ ","
							+ mAddress.getRow().getResult().getLocation().getLng()
							+ "?q="
							+ mAddress.getRow().getResult()
									.getFormatted_address();
				} else {
					// stored location is "longitude,latitude", geo URI wants latitude first
					String locationStr = mDetails.getLocation();
					// For example, "-10.5,20.25" splits into {"-10.5","20.25"} and yields
					// "geo:20.25,-10.5?q=...".
					String[] locations = locationStr.split(",");
					url = "geo:" + locations[1] + "," + locations[0]
							+ "?q=拍摄地点";
				}
				uri = Uri.parse(url);
				final Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// Starting the activity throws when no installed app handles geo URIs; the
				// exception is caught so the dialog stays open.
				try {
					mContext.startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		location.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isGetLocationing)
					return false;
				copeToClipBoard(myClipboard, (TextView) v);
				return true;
			}
		});
		// A null value hides the whole row, label included. For instance, the path row is hidden
		// whenever the config turns the path off.
		if (mDetails.getName() == null)
			name_layout.setVisibility(View.GONE);
		if (mDetails.getCamera() == null)
			camera_layout.setVisibility(View.GONE);
		if (mDetails.getDate() == null)
			date_layout.setVisibility(View.GONE);
		if (mDetails.getPixel() == null)
			pixel_layout.setVisibility(View.GONE);
		if (mDetails.getSource() == null)
			source_layout.setVisibility(View.GONE);
		if (mDetails.getPath() == null)
			path_layout.setVisibility(View.GONE);
		if (mDetails.getSize() == null)
			size_layout.setVisibility(View.GONE);
		if (mDetails.getLocation() == null)
			location_layout.setVisibility(View.GONE);
	}

	/**
	 * Requires mContext to be a BaseActivity, because the cast is needed to show the confirmation
	 * toast.
	 */
	private void copeToClipBoard(ClipboardManager myClipboard, TextView v) {
		BaseActivity act = (BaseActivity) mContext;
		ClipData myClip;
		String text;
		text = v.getText().toString();
		myClip = ClipData.newPlainText("text", text);
		myClipboard.setPrimaryClip(myClip);
		act.showToast(getContext().getString(R.string.copy_to_clipboard), 48, -2);
	}

	private void initImageFileInfo(String path) {
		String pathParame = path;
		try {
			ExifInterface exif = new ExifInterface(pathParame);
			String camera = exif.getAttribute(ExifInterface.TAG_MAKE);
			String cameraName = exif.getAttribute(ExifInterface.TAG_MODEL);
			// Make and model are joined with no separator. If only one is present it is used
			// alone, and if neither is present the camera row ends up hidden.
			if (camera != null && cameraName != null)
				camera += cameraName;
			else if (camera != null) {
				camera = camera;
			} else if (cameraName != null) {
				camera = cameraName;
			} else {
				camera = null;
			}
			String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
			// If the EXIF date fails to parse, startTime stays 0 and that instant is formatted.
			// Without an EXIF date, the file's last-modified time is used instead.
			long startTime = 0;
			if (date != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				try {
					startTime = sdf.parse(date).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				File file = new File(pathParame);
				startTime = file.lastModified();
			}
			String datesf = "yyyy年MM月dd日";
			SimpleDateFormat sdf = new SimpleDateFormat(datesf);

			String dated = sdf.format(startTime);
			// The second line holds the weekday and the hour:minute in grey, separated by two
			// non-breaking spaces.
			dated += "<br/><font color=\"#A8A8A8\">"
					+ StringUtils.getCurrentWeek(startTime) + "&nbsp;&nbsp;"
					+ new SimpleDateFormat("HH:mm").format(startTime)
					+ "</font>";
			String suffix = StringUtils.getSuffix(pathParame);
			String fileName = StringUtils.getName(pathParame)
					+ (suffix == null ? "" : "." + suffix);
			// Example: EXIF width "0" with defWH {1080,1920} becomes "1080", so pixel reads
			// "1080x1920" once the height is handled the same way.
			String W = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			String H = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			if (defWH != null && defWH.length > 1) {
				if (W == null || W.trim().equals("") || W.trim().equals("0"))
					W = defWH[0] + "";
				if (H == null || H.trim().equals("") || H.trim().equals("0"))
					H = defWH[1] + "";
			}
			String pixel = W + "x" + H;

			// The path is stored only when the config allows it, so a null here hides the path
			// row.
			String show_path = mConfig.isShowInfoPath() ? pathParame : null;
			mDetails.setPath(show_path);
			mDetails.setCamera(camera);
			mDetails.setDate(dated);
			// The pixel row is filled only when both sides are non-blank and non-zero. Otherwise
			// it stays unset and is hidden.
			if (W != null && !W.trim().equals("") && !W.trim().equals("0")
					&& H != null && !H.trim().equals("")
					&& !H.trim().equals("0"))
				mDetails.setPixel(pixel);
			mDetails.setName(fileName);
			File imageFile = new File(pathParame);
			mDetails.setSize(IOUtils.get().formetFileSize(imageFile.length()));
			mDetails.setSource(mConfig.getShowSource() == null ? getContext()
					.getResources().getString(R.string.local) : mConfig
					.getShowSource());
			// Coordinates are stored as "longitude,latitude", negated for W or S references. For
			// instance, W and N give "-10.5,20.25".
			String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			if (longitude != null && latitude != null) {
				try {
					String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
					String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
					String locationResult = ("W".equalsIgnoreCase(longitudeRef) ? "-" : "") + StringUtils.convertImageCoord(longitude) + ","
							+ ("S".equalsIgnoreCase(latitudeRef) ? "-" : "") + StringUtils.convertImageCoord(latitude);
					mDetails.setLocation(locationResult);
					// Starts the reverse-geocoding lookup while the dialog is still being
					// constructed.
					getAddress(mDetails.getLocation());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// If the EXIF reader cannot open the file, none of the setters above run.
			e.printStackTrace();

		}

	}

	/**
	 * Splits the stored "longitude,latitude" string and passes it to GetData in that same order. A
	 * malformed string throws from parseDouble or the index, and the caller catches that.
	 */
	private void getAddress(String location) {
		if (location != null) {
			isGetLocationing = true;
			String[] locations = location.split(",");
			double[] data = { Double.parseDouble(locations[0]), Double.parseDouble(locations[1]) };
			GetData.get().getAddressFromLocationForBaiduDefault(data,
					new GetData.OnLocationGetAddressListener() {

						@Override
						public void onLoactionGetFinish(BeanBaiduAddress address) {
							// Keeps the full geocoding result so a later click can build the geo
							// URI from it.
							mAddress = address;
							ImageDetailsDialog.this.location.setText(address
									.getRow().getResult().getFormatted_address());
							isGetLocationing = false;
						}

						@Override
						public void onFailure() {
							// On failure the raw coordinate string is shown and the flag is
							// cleared, so the row becomes usable again.
							ImageDetailsDialog.this.location.setText(mDetails.getLocation());
							isGetLocationing = false;
						}
					});
		}
	}
}
