/*
 * Shows three full-screen intro images in a ViewPager, with a row of dots marking the current
 * image. The adapter reports Integer.MAX_VALUE pages and maps each position to an image by modulo;
 * the pager starts at position 300, which shows the first image. Swiping past the third image, to
 * position 303, opens gotoClass and finishes. dispatchTouchEvent blocks rightward drags while the
 * first image is selected, so the user cannot scroll back before it.
 */
package com.valnetec.android.sco.startpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;

import java.io.IOException;
import java.io.InputStream;

public class StartPageActivity extends Activity {

    private ViewPager viewPager; // android-support-v4中的滑动组件
    private ImageView[] mImageViews = null; //保存页面图片
    private int[] imgIdArray = null; // 页面图片资源
    /**
     * One dot per image; the selected dot uses the point drawable and the others use
     * button_sub_action.
     */
    private ImageView[] tips; // 自定义的小圆点
    ViewGroup group;
    private Class gotoClass = MainActivity.class;
    /**
     * X coordinate of the previous touch event, used to find the drag direction.
     */
    private float beforeX;
    /**
     * Image index 0 to 2 of the current page, updated by setImageBackground.
     */
    private int selectItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);

        group = (ViewGroup) findViewById(R.id.viewGroup);

        viewPager = (ViewPager) findViewById(R.id.viewPagers);
        InitData();
    }

    public void InitData() {
        imgIdArray = new int[]{
                R.drawable.first,
                R.drawable.second,
                R.drawable.thrid};
        // The first dot starts out selected; each dot is added to group at 25 by 25 pixels with
        // 5-pixel side margins.
        tips = new ImageView[imgIdArray.length];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(2, 2));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.point);
            } else {
                tips[i].setBackgroundResource(R.drawable.button_sub_action);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(25, 25);
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            ViewGroup viewGroup = (ViewGroup) imageView.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            group.addView(imageView, layoutParams);
        }

        // Each image is decoded once here; the adapter reuses the same view for every position
        // with the same remainder.
        mImageViews = new ImageView[imgIdArray.length];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            ViewGroup viewGroup = (ViewGroup) imageView.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            imageView.setImageBitmap(readBitMap(imgIdArray[i]));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        viewPager.setAdapter(new MyAdapter());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.v("page", "====onPageSelected========position:" + position);
                // Converts the pager position to an image index; for example position 301 gives
                // 301 % 3 = 1, the second image.
                setImageBackground(position, position % mImageViews.length);

            }


            @Override
            public void onPageScrollStateChanged(int state) {
                Log.v("page", "===onPageScrollStateChanged=========state:" + state);
            }
        });
        // 3 * 100 = 300, and 300 % 3 = 0, so the first image shows with many pages available on
        // both sides.
        viewPager.setCurrentItem(mImageViews.length * 100);

    }

    /**
     * Decodes the raw resource stream with the given options; the finally block closes the stream
     * even if decoding throws, and a failed close is ignored.
     */
    public Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = null;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.v("startPage", beforeX + ":beforeX========dispatchTouchEvent======" + ev.getAction());
        //这里可以选择需要进行触摸滑动时间处理的Action
        switch (ev.getAction()) {
            // Records where the touch began, as the reference point for the first move event.
            case MotionEvent.ACTION_DOWN://用户第一次触摸屏幕时，触发  还有一种事件是无论用户如何触摸屏幕，只要是按下屏幕就会触发事件
                Log.v("page", "========beforeX:" + ev.getX());
                beforeX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE://用户手指在屏幕上移动时，触发
                float afterX = ev.getX();
                // Positive when the finger moves right, toward the previous page; for example
                // beforeX 100 and afterX 140 give 40.
                float motionValue = afterX - beforeX;
                Log.v("page", "========motionValue:" + motionValue);
                // On the first image, a rightward move is consumed here and never reaches the
                // pager, which keeps the user from going back past position 300.
                if (motionValue > 0 && selectItem == 0) {
                    return true;
                }
                // Updated on each move, so the direction is judged from the last event only, not
                // from the first touch.
                beforeX = ev.getX();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Detaches the reused image views from the pager before the activity is destroyed.
        viewPager.removeAllViews();
        super.onDestroy();
    }

    private void setImageBackground(int position, int selectItems) {
        Log.v("startPage", position + ":po=======setImageBackground===========selectItems:" + selectItems);
        selectItem = selectItems;
        // Positions 300, 301 and 302 hold the three images, so 303 is the first page past the last
        // image; reaching it leaves the intro. Any other position only repaints the dots.
        if (position == 300 + 3) {
            Intent intent = new Intent(this, gotoClass);
            startActivity(intent);
            finish();
        } else {
            for (int i = 0; i < tips.length; i++) {
                if (i == selectItems) {
                    tips[i].setBackgroundResource(R.drawable.point);
                } else {
                    tips[i].setBackgroundResource(R.drawable.button_sub_action);
                }
            }
        }

    }


    public class MyAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            Log.v("startPage", "========getItemPosition:" + super.getItemPosition(object));
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // Makes the page count effectively unbounded in both directions around the start
            // position.
            return Integer.MAX_VALUE;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        /**
         * Removes nothing, so image views stay attached to the pager after their page scrolls
         * away.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // Because destroyItem removes nothing, a view can still be in the pager when its
            // position comes round again; addView then throws, the exception is swallowed, and the
            // same view is returned, which isViewFromObject matches by identity.
            try {
                Log.v("startPage", position % mImageViews.length + "========instantiateItem========position:" + position);
                ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);

            } catch (Exception ignored) {

            }
            return mImageViews[position % mImageViews.length];
        }


    }

}
