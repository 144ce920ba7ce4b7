/*
 * A feedback screen where the user gathers image file paths, shown as thumbnails in a grid whose
 * last cell is always an add button. Tapping that cell offers camera or gallery, each started for
 * a result with request code 0 or 1. onActivityResult appends the returned path to the list the
 * adapter shares and refreshes the grid. A long-press on an image cell removes that path.
 */
package com.valnetec.android.sco.userinfosetting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.widgets.MMAlert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResponseActivity extends Activity {

    private GridView gridView;
    private Resources resources;
    private EditText editText;
    /**
     * The adapter holds this same list object, so changes here followed by notifyDataSetChanged
     * redraw the grid. Entries are absolute paths, or null when a gallery lookup finds none.
     */
    List<String> list = new ArrayList<String>();
    MyGridView myGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response);
        initTitle();
        gridView = (GridView) findViewById(R.id.grid_view);
        myGridView = new MyGridView(this, list);
        gridView.setAdapter(myGridView);

        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnItemLongClickListener(onItemLongClickListener);
    }

    private void initTitle() {
        // 获取国际化资源
        resources = this.getResources();
        // 设置标题
        ((TextView) findViewById(R.id.title)).setText(resources.getString(R.string.response));
    }

    /**
     * 返回事件
     *
     * @param view
     */
    public void onClickReturn(View view) {
        onBackPressed();
    }

    /**
     * 提交事件
     *
     * @param view
     */
    public void onClickCommit(View view) {
    }

    /**
     * Decodes in two passes, first bounds only and then subsampled, and then center-crops to
     * exactly width by height. Example: a 3000x2000 image with a 300x300 target gives ratios 10
     * and 6, so be is 6 (which the decoder may round down to a power of two). extractThumbnail
     * then crops the decoded image to 300x300.
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this pass decodeFile returns no pixels and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;//只请求图片边沿，并加载进内存
        // 获取这个图片的宽和高
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;//不再获取宽高,获取缩略图

        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        // The smaller ratio is used so the decoded image still covers the target in both
        // directions before cropping.
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // be is 0 when the image is smaller than the target, for example 200/300; it is also 0
        // when the bounds could not be read. It is then forced to 1, meaning no subsampling.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;//缩略图大小设置
        // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Carries the camera output path from starting the capture to onActivityResult, where it is
     * added to the list and cleared.
     */
    String strPath;
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Image cells occupy positions 0 to size-1, matching list indexes, so the position
            // removes the right path. The add cell at position size returns false and is left
            // alone.
            if (position != list.size()) {
                list.remove(position);
                myGridView.notifyDataSetChanged();
                return true;
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the add cell opens the chooser; tapping an existing image does nothing.
            if (position == list.size()) {
                MMAlert.showAlert(ResponseActivity.this,
                        resources.getString(R.string.change_header),
                        new String[]{resources.getString(R.string.take_photo),
                                resources.getString(R.string.get_from_local)},
                        resources.getString(R.string.cancel),
                        new MMAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                // Indexes follow the order of the option array: 0 is camera and 1
                                // is gallery; any other value does nothing.
                                switch (whichButton) {
                                    case 0:
                                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                        Date curDate = new Date();
                                        // The name is a timestamp to the second, so two captures
                                        // within the same second get the same file name.
                                        strPath = "/" + format.format(curDate) + ".jpg";

                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                                                Environment.getExternalStorageDirectory(), strPath)));
                                        // The path is widened to absolute after building the
                                        // output Uri, because the relative form was needed only to
                                        // build the File.
                                        strPath = Environment.getExternalStorageDirectory() + strPath;
                                        /***
                                         * 上边两句的目的就是确定文件的输出地址
                                         */
                                        startActivityForResult(intent, 0);
                                        break;

                                    // The gallery pick returns a content Uri in the result Intent,
                                    // which is resolved to a file path in onActivityResult.
                                    case 1:
                                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        startActivityForResult(intent1, 1);
                                        break;
                                }
                            }
                        });
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                Log.d("TAG", "拍照完成");
                // A cancelled capture leaves strPath set, and the next capture overwrites it.
                if (resultCode == RESULT_OK) {
                    // 将图片路径添加到list
                    list.add(strPath);
                    strPath = null;
                    myGridView.notifyDataSetChanged();

                }

                break;
            case 1:
                // 点击确认
                Log.d("TAG", "从相册选择返回");
                if (resultCode == RESULT_OK) {
                    // path 路径
                    list.add(getFilePathFromContentUri(data.getData(), getContentResolver()));
                    myGridView.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. It returns null when the query gives no cursor, no rows or no such column, and the
     * cursor is closed in finally on every path after the query.
     */
    private String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                }
            }
        } finally {
            cursor.close();
        }
        return filePath;
    }

    /**
     * Adapter over the activity's path list, with one extra trailing cell for the add button.
     */
    class MyGridView extends BaseAdapter {
        List<String> listUri = new ArrayList<String>();
        private Context context;

        public MyGridView(Context context, List<String> object) {
            this.context = context;
            listUri = object;

        }

        @Override
        public int getCount() {
            // Example: two paths give three cells, with images at 0 and 1 and the add button at 2.
            return listUri.size() + 1;
        }

        @Override
        public String getItem(int position) {
            // Valid only for image positions; getView never calls it for the add cell.
            return listUri.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == getCount() - 1) {
                // A new ImageView is built on every call instead of reusing convertView, so each
                // image is decoded again whenever it is redrawn.
                convertView = new ImageView(context);
                convertView.setBackgroundResource(R.drawable.send_img);
            } else {
                String path = getItem(position);
                try {
                    Bitmap bitmap = getImageThumbnail(path, 300, 300);
                    convertView = new ImageView(context);
                    ((ImageView) convertView).setImageBitmap(bitmap);
                } catch (Exception e) {
                    // If decoding throws, the convertView passed in is returned unchanged.
                    Log.d("TAG", "something wrong");
                    e.printStackTrace();
                }
            }
            return convertView;
        }

    }
}
