/*
 * Runs with no screen of its own: it opens the system camera, then a preview, and returns the
 * preview's result to whoever started it. The camera writes to a fixed cache file, whose path goes
 * to PreviewPictureActivity along with the incoming MaskInfo. Request code 1 is the camera and 2
 * is the preview. A failed capture finishes with RESULT_CANCELED, a cancelled preview retakes the
 * photo, and any other preview result is passed back with its data.
 */
package com.valnetec.android.sco.utils.widgets.cameraproxy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CameraProxy extends Activity
{
	private MaskInfo maskInfo;

	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        // Passed to the preview unchanged, so it is null if the caller sent no "maskInfo" extra.
        maskInfo = (MaskInfo) getIntent().getSerializableExtra("maskInfo");
        takePhoto();
    }
	private void takePhoto(){
		// Each capture writes to the same cache file, overwriting the previous photo.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    try {
	    	//获取缓存目录的文件
	      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTmpFile()));
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    // Only camera apps that support this extra skip their own confirmation step.
	    intent.putExtra("android.intent.extra.quickCapture", true);
	    startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAG", "onActivityResult");
	    if (requestCode == 1) {//拍照的返回结果
	      if (resultCode == Activity.RESULT_OK) {
	        //预览照片
	        processAndLoadImage();
	      } else {//拍照失败
	        setResult(Activity.RESULT_CANCELED);
	        finish();
	      }
	    }
	    if(requestCode == 2){//预览图片返回结果
	    	if(resultCode == Activity.RESULT_CANCELED){
	    		// Cancelling the preview starts a new capture, and the activity stays open.
	    		takePhoto();
	    	}else{
	    		setResult(RESULT_OK, data);
		        finish();
	    	}
	    }
	}

	/**
	   * 获取缓存文件夹的拍照的文件
	   */
	  private File getTmpFile() throws IOException {
	    return new File(getExternalCacheDir(), "image.jpg");
	  }
	  
	  /**
	   * 打开照片预览
	   */
	  private void processAndLoadImage() {
		// This path must match the file from getTmpFile, which is where the camera wrote the
		// photo.
		String path = getExternalCacheDir().getPath() + "/image.jpg";
	    Intent intent = new Intent(this, PreviewPictureActivity.class);
	    intent.putExtra("path", path);
	    intent.putExtra("maskInfo", maskInfo);
	    startActivityForResult(intent, 2);
	  }
}
