/*
 * Shows three guide images in a pager above a row of three colored indicator dots. A button
 * records the guide as seen in the "settings" preferences, starts MainActivity and then runs the
 * inherited back handling. The dots are given ids 0 to 2, so onPageSelected can check the dot that
 * matches the page index directly.
 */
package com.lordalix.help.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.adapter.SplashAdapter;
import com.lordalix.help.support.BASEActivity;

import java.util.ArrayList;

/**
 * 引导界面
 * 
 */
@ContentView(R.layout.activity_guide_page)
public class GuideActivity extends BASEActivity implements
		ViewPager.OnPageChangeListener {

	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.index)
	private RadioGroup indexGroup;
	@ViewInject(R.id.viewpager)
	private ViewPager guidePager;
	private SplashAdapter splashAdapter;
	@ViewInject(R.id.index)
	private RadioGroup pointGroup;
	@ViewInject(R.id.btn_in_main)
	private TextView btn_in_main;

	/**
	 * Decoded once in onViewCreated, in page order start, center, end, and passed to
	 * SplashAdapter.
	 */
	private ArrayList<Bitmap> guideBitmaps = new ArrayList<Bitmap>();

	@Override
	protected void onCreatePre(Bundle savedInstanceState) {
		super.onCreatePre(savedInstanceState);
		setTranslucentStatus();
		hideStateBar();
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		super.onViewCreated(savedInstanceState);
		Bitmap bmp1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.image_guide_start);
		Bitmap bmp2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.image_guide_center);
		Bitmap bmp3 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.image_guide_end);
		guideBitmaps.add(bmp1);
		guideBitmaps.add(bmp2);
		guideBitmaps.add(bmp3);
		// The loop bound matches the three bitmaps, so each page has exactly one dot.
		for (int i = 0; i < 3; i++) {
			RadioButton radioButton = new RadioButton(this);
			// Ids 0 to 2 equal the page indices, which lets pointGroup.check take a page index as
			// it is.
			radioButton.setId(i);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setPadding(Utils.dipToPx(10.0F), 0, Utils.dipToPx(10.0F), 0);
			if (i == 0) {
				radioButton.setButtonDrawable(this.getResources().getDrawable(
						R.drawable.view_pager_point_blue));
			} else if (i == 1) {
				radioButton.setButtonDrawable(this.getResources().getDrawable(
						R.drawable.view_pager_point_green));
			} else if (i == 2) {
				radioButton.setButtonDrawable(this.getResources().getDrawable(
						R.drawable.view_pager_point_yellow));
			}
			pointGroup.addView(radioButton);
		}
		// Checks the first dot so the indicator matches the pager's first page before any swipe.
		pointGroup.check(0);

		splashAdapter = new SplashAdapter(this, guideBitmaps);

		viewPager.setAdapter(splashAdapter);
		// Keeps one page on each side of the current one loaded.
		viewPager.setOffscreenPageLimit(1);
		viewPager.addOnPageChangeListener(this);
		splashAdapter.notifyDataSetChanged();
		btn_in_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				markGuideShown();
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Runs the inherited back handling after MainActivity has been started.
				GuideActivity.super.onBackPressed();
			}
		});
	}

	private void markGuideShown() {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences userInfo = this.getSharedPreferences("settings", 0);
		SharedPreferences.Editor editor=userInfo.edit();
		// The first commit removes every key in "settings", so afterwards the file holds only
		// check_status set to true.
		editor.clear().commit();
		editor.putBoolean("check_status", true);
		editor.commit();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// With three pages the index is already 0 to 2, so the modulo leaves it unchanged, e.g.
		// page 2 checks dot 2.
		int cuIndex = arg0 % 3;
		pointGroup.check(cuIndex);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

}
