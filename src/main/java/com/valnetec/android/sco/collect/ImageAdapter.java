/*
 * Turns a list of LocalFile entries into 100 by 100 pixel image views for a Gallery. getCount and
 * getView read the same list the constructor was given, so each position maps to one entry. Photos
 * show their own file, decoded from its path, while video, recorder and unknown entries show a
 * bundled drawable.
 */
package com.valnetec.android.sco.collect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.LocalFile;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list are what getCount
	 * and getView see.
	 */
	private List<LocalFile> mLocalFiles; 
    
    public ImageAdapter(Activity c, List<LocalFile> mLocalFiles) {
        context = c;
        this.mLocalFiles = mLocalFiles;
    }
    
    public int getCount() {
    	return mLocalFiles.size();
    }

    public Object getItem(int position) {
    	return position;
    }

    public long getItemId(int position) {
    	return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView = new ImageView(context);

        Bitmap bmp = null;
        LocalFile fileInfo = mLocalFiles.get(position); 
		String imageFile = fileInfo.getPath().toString();  
		switch (fileInfo.getFileType()) {
		case PHOTO:
			// decodeFile returns null when the path cannot be decoded, which leaves the view
			// without an image.
			bmp = BitmapFactory.decodeFile(imageFile);  
			break;
		case VIDEO:
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.heads); 
			break;
		case RECORDER:
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.header);
			break;
		case UNKNOW:
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.header);
			break;
		// Any other file type keeps bmp null, so the view shows nothing.
		default:			
			break;
		}
		
        imageView.setImageBitmap(bmp);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new Gallery.LayoutParams(
        		100, 100));
        return imageView;
    }
    
}
