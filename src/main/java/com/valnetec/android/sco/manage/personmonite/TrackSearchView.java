/*
 * A FrameLayout that inflates a search panel for track playback, with a staff name field, start
 * and end time fields, a speed seek bar, a progress bar and four buttons, and passes user actions
 * to a TrackSearViewListener. Clicking a time field opens a DateTimePickerDialog, and the chosen
 * value comes back through EventBus to onEventMainThread, which only works while the view is
 * attached and registered. The isNeedQuery flag links the parts: editing the name or picking a
 * date sets it, and the middle button uses it to decide whether Play first asks the listener to
 * query again. The context must be a FragmentActivity.
 */
package com.valnetec.android.sco.manage.personmonite;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class TrackSearchView extends FrameLayout implements View.OnFocusChangeListener {

    private static String TAG = TrackSearchView.class.getSimpleName();
    View layoutStaff, layoutStartTime, layoutEndTime, layoutSpeed;
    Button settingButton, middleButton, rightButton, cancelButton;
    AutoCompleteTextView name;
    EditText startTime, endTime;
    SeekBar speedSeekBar;
    ProgressBar progressBar;
    /**
     * The time field that was clicked last, set by timeClickListener; onEventMainThread writes the
     * picked date into this field.
     */
    private TextView currentClickDate;

    private FragmentActivity mContext;
    /**
     * Starts true, so the first press of Play runs a query instead of starting playback.
     */
    private boolean isNeedQuery = true;

    private TrackSearViewListener listener;
    /**
     * Both time fields share this listener. It stores which field was tapped and opens the picker
     * at that field's current text, parsed with TIMESTAMP_FMT, the same format init writes.
     */
    private View.OnClickListener timeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            currentClickDate = (TextView) v;
            new DateTimePickerDialog.Builder(mContext.getSupportFragmentManager())
                    .setInitialDate(DateUtils.parseDate(currentClickDate.getText().toString(), ScoGlobal.TIMESTAMP_FMT))
                    .setShowType("data_time")
                    .setIs24HourTime(true)
                    .build()
                    .show();

        }
    };

    public TrackSearchView(Context context) {
        this(context, null);
    }

    public TrackSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The picker needs the activity's support FragmentManager, so any other kind of context is
     * rejected before inflation.
     */
    public TrackSearchView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        if (context instanceof FragmentActivity) {
            mContext = (FragmentActivity) context;
        } else {
            throw new IllegalArgumentException("This custome view must attach to a FragmentActivity");
        }
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach means date picker results only reach this
        // view while it is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void init(){
        inflateView();
        // End time is set to now, and start time to OsUtil.getZeroDateOfTime of the same moment.
        // Both use TIMESTAMP_FMT so timeClickListener can parse them back.
        endTime.setText(ScoGlobal.TIMESTAMP_FMT.format(new Date()));
        startTime.setText(ScoGlobal.TIMESTAMP_FMT.format(OsUtil.getZeroDateOfTime(new Date())));
        // Listeners are bound after inflateView because the button and field references are null
        // until then.
        initListener();
    }

    public void setListener(TrackSearViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns "" for a blank field, unlike the private getText, which returns null.
     */
    public String getStartTime() {
        return startTime.getText().toString().trim();
    }

    public void setStartTime(String startTime){
        this.startTime.setText(startTime);
    }

    public String getEndTime() {
        return endTime.getText().toString().trim();
    }

    public void setEndTime(String endTime){
        this.endTime.setText(endTime);
    }

    public String getName(){
        return name.getText().toString().trim();
    }


    private void inflateView() {

        // The layout is inflated without a root and then added to this FrameLayout with addView at
        // the end.
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_track_search, null);
        layoutStaff = view.findViewById(R.id.staff_layout);
        layoutStartTime = view.findViewById(R.id.start_time_layout);
        layoutEndTime = view.findViewById(R.id.end_time_layout);
        layoutSpeed = view.findViewById(R.id.speed_layout);
        name = (AutoCompleteTextView) view.findViewById(R.id.name);
        startTime = (EditText) view.findViewById(R.id.start_time);
        endTime = (EditText) view.findViewById(R.id.end_time);
        speedSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // 将进度限制在7到93之间
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                // Setting the progress calls this method again with the clamped value, which
                // passes both checks. For example, dragging to 3 snaps to 7 and dragging to 98
                // snaps to 93.
                if(progress< 7){
                    seekBar.setProgress(7);
                }
                if(progress>93){
                    seekBar.setProgress(93);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        settingButton = (Button) view.findViewById(R.id.left_button);
        middleButton = (Button) view.findViewById(R.id.middle_button);
        rightButton = (Button)view.findViewById(R.id.right_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        // The cancel button's label comes from the setRoute string resource, not from the layout.
        cancelButton.setText(getResources().getString(R.string.setRoute));
        addView(view);
    }

    public void setNameVisibility(int visibility) {
        layoutStaff.setVisibility(visibility);
    }

    private void initListener() {
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed row's visibility stands for the whole settings section, so each click
                // flips the start, end and speed rows together.
                if (layoutSpeed.getVisibility() != VISIBLE) {
                    setSettingVisibility(VISIBLE);
                } else {
                    setSettingVisibility(GONE);
                }
                if (listener != null) {
                    listener.onSettingClick();
                }
            }
        });

        middleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label works as a state. Play with no pending query starts
                // playback and hides the settings. Stop returns to Play. Play with a pending query
                // clears the flag and only runs the right button's query, so playback starts on
                // the next press if no input has changed since.
                String playName = middleButton.getText().toString();
                if (playName.equals(mContext.getString(R.string.play)) && !isNeedQuery) {
                    onPlayStart();
                    if (listener != null) {
                        listener.onPlayOrStop(true);
                    }
                    setSettingVisibility(GONE);
                } else if(playName.equals(mContext.getString(R.string.stop))) {
                    onPlayComplete();
                    if (listener != null) {
                        listener.onPlayOrStop(false);
                    }
                } else if(playName.equals(mContext.getString(R.string.play))&&isNeedQuery){
                    isNeedQuery = false;
                    rightButton.performClick();
                }
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Blank fields are passed as null, not "".
                    listener.onGetAgain(getText(name), getText(startTime), getText(endTime));
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole search view, not just the settings rows.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onCancelButtonClick();
                }
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the name makes the next Play press run the query again.
                isNeedQuery = true;
            }
        });

        startTime.setOnClickListener(timeClickListener);
        endTime.setOnClickListener(timeClickListener);
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Opens the suggestion list whenever focus changes on an AutoCompleteTextView, whether it
        // gained or lost focus, since hasFocus is not checked.
        if (v instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) v).showDropDown();
        }
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread method name. An
     * empty date string from the picker is ignored, so the field and the query flag stay as they
     * were.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        if (!TextUtils.isEmpty(dateTimePickerEntity.getDateStr())) {
            currentClickDate.setText(dateTimePickerEntity.getDateStr());
            isNeedQuery = true;
        }
    }

    /**
     * The staff row is hidden whatever visibility is passed. Only the time and speed rows follow
     * the argument.
     */
    public void setSettingVisibility(int visibility) {
        layoutStaff.setVisibility(GONE);
        layoutStartTime.setVisibility(visibility);
        layoutEndTime.setVisibility(visibility);
        layoutSpeed.setVisibility(visibility);
    }

    public void onPlayComplete() {
        middleButton.setText(mContext.getString(R.string.play));
    }

    public void onPlayStart() {
        middleButton.setText(R.string.stop);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public int getSpeed() {
        // Because the seek bar is clamped to 7..93, the result lies between 70 and 930. For
        // example, progress 50 gives 500.
        return speedSeekBar.getProgress()*10;
    }
    /**
     * Trims the text and returns null for empty input, so listeners can tell when a criterion was
     * left out.
     */
    private String getText(TextView textView) {
        String result = textView.getText().toString().trim();
        if (TextUtils.isEmpty(result)) {
            result = null;
        }
        return result;
    }

    public void setStaffList(List<String> staffList) {
        initSpinner(staffList,name);
    }

    /**
     * On each finger lift, this opens a wheel selection dialog over showStr, preset to the field's
     * current text and with search turned on. A negative selected index clears the field, and
     * otherwise the chosen value is written into it. Returning true consumes every touch, so the
     * field's own touch handling does not run.
     */
    private void initSpinner(final List<String> showStr, final EditText editText) {
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DialogEntity dialogEntity=new DialogEntity(mContext,showStr);
                    dialogEntity.setResultStr(editText.getText().toString());
                    dialogEntity.setIsSearchKey(true);
                    DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                        @Override
                        public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
                            if (selectedIndex < 0){
                                editText.setText("");
                            }else {
                                editText.setText(selectValue);
                            }
                        }
                    });
                }
                return true;
            }
        });
    }


    /**
     * 用于相应TrackSearchView的各种事件
     */
    public interface TrackSearViewListener {

        void onSettingClick();

        /**
         * true when playback starts from the middle button, false when the user stops it.
         */
        void onPlayOrStop(boolean isPlay);

        /**
         * Any argument may be null when its field is blank.
         */
        void onGetAgain(String name, String startTime, String endTime);

        void onCancelButtonClick();
    }
}
