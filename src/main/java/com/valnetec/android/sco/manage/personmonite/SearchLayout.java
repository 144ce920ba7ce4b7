/*
 * Provides a search form as a FrameLayout inflated from one layout: start and end times,
 * organization and person fields, a task field, an only-online checkbox, and search and cancel
 * buttons. A time field opens a date-time picker dialog; its choice comes back as a
 * DateTimePickerEntity event on EventBus, and currentClick records which field it is for.
 * Organization and person fields open a wheel selection dialog, and choices, like every text
 * change, go to the SearchLayoutListener. Search collects the fields into a ResultObject, with
 * blanks as null, and passes it to the listener.
 */
package com.valnetec.android.sco.manage.personmonite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public class SearchLayout  extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = SearchLayout.class.getSimpleName();

    /**
     * View references filled once by inflateAndFindView; every other method reads the views from
     * here.
     */
    class ViewHolder {
        LinearLayout organizationLayout;
        EditText fromTime;
        EditText toTime;
        AutoCompleteTextView organization;
        AutoCompleteTextView person;
        Button searchButton;
        LinearLayout taskLayout;
        LinearLayout personLayout;
        LinearLayout timeLayout;
        EditText task;
        //只在线
        LinearLayout onlyOnlineLayout;
        CheckBox onlyOnline;
    }

    ViewHolder viewHolder = new ViewHolder();

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Shows the suggestion dropdown on both gaining and losing focus, since hasFocus is not
        // checked; other views are ignored.
        if ( v instanceof  AutoCompleteTextView ) {
            ( (AutoCompleteTextView) v ).showDropDown();
        }
    }

    /**
     * A null listener is skipped everywhere. Change callbacks receive trimmed text and may fire
     * twice for one dialog choice, as traced in initSpinner.
     */
    public interface SearchLayoutListener {
        @SuppressWarnings("unused")
        void onSearchClick(ResultObject resultObject);
        void onOrganizationChanged(String organizationName);
        void onMaintenanceManChanged(String maintenanceManName);
    }

    private SearchLayoutListener searchLayoutListener;

    public void setSearchLayoutListener(SearchLayoutListener searchLayoutListener) {
        this.searchLayoutListener = searchLayoutListener;
    }

    /**
     * Each call replaces the field's touch listener, so the dialog offers the most recently given
     * list.
     */
    public void setOrganization( @NonNull List<String> organizationList ) {
        initSpinner ( organizationList, viewHolder.organization );
    }

    public void setPerson( @NonNull List<String> personList ) {
        initSpinner ( personList, viewHolder.person );
    }

    /**
     * Takes a View visibility constant such as View.GONE; the setters below work the same way on
     * their rows.
     */
    public void setTaskLayoutVisibility(int visibility) {
        viewHolder.taskLayout.setVisibility ( visibility );
    }

    public void setTimeLayoutVisibility(int visibility) {
        viewHolder.timeLayout.setVisibility( visibility );
    }

    public void setOrganizaLayoutVisibility(int visibility) {
        viewHolder.organizationLayout.setVisibility( visibility );
    }

    public void setOnlyOnLine(int visibility) {
        viewHolder.onlyOnlineLayout.setVisibility( visibility );
    }

    /**
     * Snapshot of the form: blank text fields become null, and onlyOnline is the checkbox state.
     */
    public ResultObject getResultObject () {
        ResultObject resultObject = new ResultObject();
        resultObject.fromTime = getText( viewHolder.fromTime );
        resultObject.toTime = getText( viewHolder.toTime );
        resultObject.organization = getText(  viewHolder.organization );
        resultObject.person = getText( viewHolder.person );
        resultObject.taskName = getText( viewHolder.task );
        resultObject.onlyOnline = viewHolder.onlyOnline.isChecked ();
        return resultObject;
    }

    private String getText(@NonNull TextView textView) {
        // Trimmed first, so whitespace-only input also becomes null; for example "  " gives null
        // and " A " gives "A".
        String result = textView.getText().toString().trim();
        if( "".equals( result ) )
            result = null;
        return result;
    }

    /**
     * Restores only the times, person and organization; taskName and onlyOnline are not applied. A
     * null field clears its box, and setting person and organization fires their text watchers.
     */
    public void setResultObject(ResultObject resultObject) {
        viewHolder.fromTime.setText( resultObject.fromTime );
        viewHolder.toTime.setText( resultObject.toTime );
        viewHolder.person.setText( resultObject.person );
        viewHolder.organization.setText( resultObject.organization );
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing SearchLayout, as in
     * getResultObject.
     */
    public class ResultObject {
        public String taskName;
        public String fromTime;
        public String toTime;
        public String organization;
        public String person;
        @SuppressWarnings("unused")
        public boolean onlyOnline;
    }

    /**
     * 1 when the start field opened the picker, 2 for the end field, and 0 before either is
     * clicked; onEventMainThread uses it to choose the target field.
     */
    private int currentClick;
    private FragmentActivity mContext;

    public SearchLayout(Context context) {
        this( context, null );
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // showTimePicker needs the support FragmentManager of a FragmentActivity, so any other
        // context fails here at construction.
        if ( !(context instanceof FragmentActivity) )
            throw new IllegalStateException( "SearchLayout must attach to FragmentActivity" );
        mContext = (FragmentActivity)context;
        init ();
    }

    private void init () {
        inflateAndFindView ();

        // Default range: the start is getZeroDateOfTime applied to now, and the end is now, both
        // formatted with TIMESTAMP_FMT.
        viewHolder.fromTime.setText ( ScoGlobal.TIMESTAMP_FMT.format ( OsUtil.getZeroDateOfTime ( new Date () ) ) );
        viewHolder.toTime.setText ( ScoGlobal.TIMESTAMP_FMT.format ( new Date () ) );

        viewHolder.fromTime.setOnClickListener ( this );
        viewHolder.toTime.setOnClickListener ( this );
        viewHolder.searchButton.setOnClickListener ( this );
        // The cancel button is looked up on this view rather than held in the ViewHolder; this
        // works because inflateAndFindView has already added the layout.
        findViewById ( R.id.cancel_button ).setOnClickListener ( this );

        // Reports every change to the person text, including those made by setText in the dialog
        // callback and in setResultObject.
        viewHolder.person.addTextChangedListener ( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v ( TAG, "afterTextChanged, s is " + s.toString () );
                if ( searchLayoutListener != null )
                    searchLayoutListener.onMaintenanceManChanged ( s.toString().trim() );
            }
        } );

        viewHolder.organization.addTextChangedListener ( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ( searchLayoutListener != null )
                    searchLayoutListener.onOrganizationChanged( s.toString().trim() );
            }
        } );
    }

    /**
     * Returns true, consuming every touch, and opens the wheel dialog on ACTION_UP, seeded with
     * the field's current text and with search on. A negative selectedIndex clears the field and
     * reports ""; otherwise selectValue is reported and written into the field. The text watchers
     * also fire on setText, so the listener hears each choice twice: picking "B" in organization
     * gives onOrganizationChanged "B" from the explicit call, then "B" again from the watcher.
     */
    private void initSpinner (final List<String> showStr, final EditText editText) {
        editText.setOnTouchListener ( new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_UP ) {
                    DialogEntity dialogEntity = new DialogEntity( mContext, showStr);
                    dialogEntity.setResultStr( editText.getText().toString() );
                    dialogEntity.setIsSearchKey(true);

                    DialogUtils.createNewSelectedDialog (dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                        @Override
                        public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs,
                                            List<String> selectValues) {
                            if (selectedIndex < 0) { //编辑框输入的值, 此时selectValues没有值，所以框里是空的
                                // Cleared first, so the watcher reports "" before the explicit
                                // call below reports it again.
                                editText.setText("");
                                switch (editText.getId()) {
                                    case R.id.organization:
                                        if( searchLayoutListener != null )
                                            searchLayoutListener.onOrganizationChanged ( "" );
                                        break;
                                    case R.id.person:
                                        if( searchLayoutListener != null )
                                            searchLayoutListener.onMaintenanceManChanged ( "" );
                                        break;
                                    default:
                                        break;
                                }
                            } else { //使用者点击的数据
                                switch (editText.getId()) {
                                    case R.id.organization:
                                        if( searchLayoutListener != null )
                                            searchLayoutListener.onOrganizationChanged ( selectValue );
                                        break;
                                    case R.id.person:
                                        if( searchLayoutListener != null )
                                            searchLayoutListener.onMaintenanceManChanged ( selectValue );
                                        break;
                                    default:
                                        break;
                                }
                                // Here the text is set after the listener call, the reverse of the
                                // branch above.
                                editText.setText(selectValue);
                            }
                        }
                    });
                }
                return true;
            }
        } );
    }

    /**
     * EventBus calls this on the main thread for each posted DateTimePickerEntity while the view
     * is attached. A null or empty date is ignored, and a non-empty date arriving while
     * currentClick is 0 throws IllegalStateException.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        String dateString = dateTimePickerEntity.getDateStr();
        if (dateString != null && !dateString.equals("")) {
            if (1 == currentClick) {
                viewHolder.fromTime.setText(dateString);
            } else if ( 2 == currentClick) {
                viewHolder.toTime.setText(dateString);
            } else {
                throw new IllegalStateException("currentClick is not in right state");
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so picker events posted while the view is detached do
        // not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow ();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_button:
                if ( searchLayoutListener != null )
                    searchLayoutListener.onSearchClick ( getResultObject() );
                break;
            case R.id.cancel_button:
                // Hides the whole form without telling the listener.
                setVisibility ( View.GONE );
                break;
            case R.id.from_time:
                // Set before the dialog opens so the returning event knows which field to fill.
                currentClick = 1;
                showTimePicker ( getText ( viewHolder.fromTime ) );
                break;
            case R.id.to_time:
                currentClick = 2;
                showTimePicker ( getText ( viewHolder.toTime ) );
                break;
            default:
                break;
        }
    }

    private void showTimePicker(String timeStr) {
        // The picker starts at the field's text parsed with TIMESTAMP_FMT; its result returns
        // through onEventMainThread, not through a callback here.
        new DateTimePickerDialog.Builder(mContext.getSupportFragmentManager())
                .setInitialDate( DateUtils.parseDate ( timeStr, ScoGlobal.TIMESTAMP_FMT ) )
                .setShowType("data_time")
                .build()
                .show();
    }

    private void inflateAndFindView () {
        // Inflated with no parent, so the layout root's params are not applied, and addView gives
        // it FrameLayout's default params.
        View layout = LayoutInflater.from( mContext ).inflate( R.layout.view_search_layout, null );

        viewHolder.organizationLayout = (LinearLayout) layout.findViewById ( R.id.organization_layout );
        viewHolder.organization = (AutoCompleteTextView) layout.findViewById ( R.id.organization );
        viewHolder.fromTime = (EditText) layout.findViewById ( R.id.from_time );
        viewHolder.toTime = (EditText) layout.findViewById ( R.id.to_time );
        viewHolder.person = (AutoCompleteTextView) layout.findViewById ( R.id.person );
        viewHolder.searchButton = (Button) layout.findViewById ( R.id.search_button );
        viewHolder.taskLayout = (LinearLayout) layout.findViewById ( R.id.task_layout );
        viewHolder.personLayout = (LinearLayout) layout.findViewById ( R.id.person_layout );
        viewHolder.timeLayout = (LinearLayout) layout.findViewById ( R.id.time_layout );
        viewHolder.task = (EditText) layout.findViewById ( R.id.task );
        viewHolder.onlyOnlineLayout = (LinearLayout) layout.findViewById ( R.id.ll_only_online );
        viewHolder.onlyOnline = (CheckBox) layout.findViewById ( R.id.cb_only_online );

        addView ( layout );
    }
}
