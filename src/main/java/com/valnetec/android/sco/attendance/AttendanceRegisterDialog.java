/*
 * Turns the attendance sign-in screen into a dialog-style window. It inherits all sign-in,
 * location and network behaviour from AttendanceRegisterActivity. onCreate hides the title bar,
 * shows a white close icon on a transparent strip and gives the main layout a white background.
 * onResume hides the address row and two dividers. afterSignSuccess closes the window once a
 * sign-in succeeds. Every other override only forwards to the superclass.
 */
package com.valnetec.android.sco.attendance;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.AttendanceType;
import com.valnetec.android.sco.entity.NetResult;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

public class AttendanceRegisterDialog extends AttendanceRegisterActivity {
	/**
	 * Close icon shown in the image_finsh strip; its bitmap is drawn in code rather than taken
	 * from a resource.
	 */
	ImageView  finishIamge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.titlebars).setVisibility(View.GONE);
		LinearLayout ll=(LinearLayout) findViewById(R.id.image_finsh);
		finishIamge=(ImageView) findViewById(R.id.imageView_finsh);
		// Renders the Material "highlight off" glyph as a 32dp white bitmap, so the icon stays
		// visible on the transparent strip behind it.
		Bitmap closeIcon = new IconicsDrawable(this, GoogleMaterial.Icon.gmd_highlight_off).color(0xffffffff)
				.sizeDp(32).toBitmap();
		finishIamge.setImageBitmap(closeIcon);
		ll.setVisibility(View.VISIBLE);
		ll.setBackgroundColor(getResources().getColor(R.color.transparent));
		// Uses findView, not findViewById as the lines above do; the white background replaces
		// whatever background the inherited layout gives this container.
		LinearLayout llayout=(LinearLayout) findView(R.id.linearLayout);
		llayout.setBackgroundResource(R.drawable.background_layout_white);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These run after super.onResume, so these views end up hidden each time the screen
		// resumes, whatever the superclass set during its own resume.
		findViewById(R.id.ll_address).setVisibility(View.GONE);
		findViewById(R.id.view_b).setVisibility(View.GONE);
		findViewById(R.id.ll_divider).setVisibility(View.GONE);
	}

	/**
	 * This override and the ones after it, down to onDestroy, pass their arguments and return
	 * values straight to AttendanceRegisterActivity, so their behaviour matches the full-screen
	 * registration screen.
	 */
	@Override
	public void OffLineData(NetResult result, SharedPreferences.Editor edit) {
		super.OffLineData(result, edit);
	}

	@Override
	public void PhaseWork(List<AttendanceType> types, String lastSign) {
		super.PhaseWork(types, lastSign);
	}

	@Override
	public void WorkData(AttendanceType type, boolean Flag) {
		super.WorkData(type, Flag);
	}

	@Override
	public void IsPhase(AttendanceType type) {
		super.IsPhase(type);
	}

	@Override
	public void InitSign() {
		super.InitSign();
	}

	@Override
	public void SetTimes() {
		super.SetTimes();
	}

	@Override
	public void Initdata() {
		super.Initdata();
	}

	@Override
	public void onClickSetting(View view) {
		super.onClickSetting(view);
	}

	@Override
	public void onClickReturn(View view) {
		super.onClickReturn(view);
	}

	@Override
	public void DialogRemind(String title) {
		super.DialogRemind(title);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected boolean getNeedLocation() {
		return super.getNeedLocation();
	}

	@Override
	public AMapLocationClientOption.AMapLocationMode setLocationStatus() {
		return super.setLocationStatus();
	}

	@Override
	public void onEventMainThread(AMapLocation aMapLocation) {
		super.onEventMainThread(aMapLocation);
	}

	@Override
	public void HttpPosts() {
		super.HttpPosts();
	}

	@Override
	public void GetSignInType() {
		super.GetSignInType();
	}

	@Override
	public void GetSignAmTime() {
		super.GetSignAmTime();
	}

	@Override
	public void onEventMainThread(NetResult result) {
		super.onEventMainThread(result);
	}

	@Override
	public void GetInitSign() {
		super.GetInitSign();
	}

	@Override
	public void AmSign() {
		super.AmSign();
	}

	@Override
	public void PmSign() {
		super.PmSign();
	}

	@Override
	public void OfflineAmSign() {
		super.OfflineAmSign();
	}

	@Override
	public void OfflinePmSign() {
		super.OfflinePmSign();
	}

	@Override
	public void SendNotification() {
		super.SendNotification();
	}

	@Override
	public void onClickSign() {
		super.onClickSign();
	}

	@Override
	public void ShowDuration() {
		super.ShowDuration();
	}

	@Override
	public void ShowScope() {
		super.ShowScope();
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		super.onRegeocodeSearched(regeocodeResult, rCode);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		super.onGeocodeSearched(geocodeResult, rCode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void afterSignSuccess() {
		super.afterSignSuccess();
		// Runs after the superclass's post-success handling, so that work completes before the
		// dialog closes.
		finish();
	}
	
}
