/*
 * Holds the views of a search form and reads, fills, shows or hides them. The owner assigns the
 * view fields directly after inflating the layout, so they must be set before any method here uses
 * them. getSearchContent collects each field's trimmed text into a SearchLayoutResult, with blank
 * fields becoming null. The two visibility methods choose which rows show. The person field gets a
 * drop-down of suggestions, while the organization field opens a wheel picker dialog, and clicking
 * or focusing an AutoCompleteTextView pops its drop-down.
 */
package com.valnetec.android.sco.maintaintask;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;

import java.util.List;

class SearchLayoutViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
    TextView date;
    TextView actionText;
    TextView taskNameText;
    TextView resNameText;
    View resNameLayout;
    TextView restType;
    AutoCompleteTextView maintenanceMan;
    AutoCompleteTextView organization;
    View maintenance_man_layout;
    View task_name_layout;
    View organization_layout;
    View res_type_layout;
    View actionLayout;
    View layout;
    View state_layout;
    TextView currentClick;
    /**
     * An Activity is needed for the adapters and the picker dialog.
     */
    private Activity mContext;

    public SearchLayoutViewHolder(Activity context) {
        mContext=context;
    }

    public SearchLayoutResult getSearchContent() {
        SearchLayoutResult result = new SearchLayoutResult();
        result.dateStr = getText(date);
        result.resTypeStr = getText(restType);
        result.actionStr = getText(actionText);
        result.resNameStr = getText(resNameText);
        result.taskNameStr = getText(taskNameText);
        result.maintenanceManStr = getText(maintenanceMan);
        result.organizationStr = getText(organization);
        return result;
    }

    /**
     * A blank TextView gives null, but a view that is null or not a TextView gives the empty
     * string instead.
     */
    public String getText(View view) {
        String result = "";
        if (view instanceof TextView) {
            result = ((TextView) view).getText().toString().trim();
            if (result.equals("")) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Also maps that empty-string case to null, so callers get null both for a blank res-type view
     * and for a missing one.
     */
    public String getResTypeString() {
        String result = getText(restType);
        if (TextUtils.isEmpty(result)) {
            result = null;
        }
        return result;
    }

    /**
     * Suggestions come from an ArrayAdapter over the given list. With the threshold set by
     * setAutoCompleteNumber, they appear after one typed character.
     */
    public void setMaintenanceManList(List<String> personList) {
        ArrayAdapter adapter=getStringArrayAdapter(personList);
        maintenanceMan.setAdapter(adapter);
    }

    public void setOrganizationList(final List<String> organizationList) {
        // The first touch release does not open the picker. It installs initSpinner's listener and
        // returns false so the normal touch handling continues, and every other event before that
        // release is consumed. From the next release on, the picker opens.
        organization.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    initSpinner(organizationList, organization);
                    return false;
                }
                return true;
            }
        });

    }

    /**
     * Replaces the field's touch listener. Every release opens the picker, and because every event
     * is consumed, the field gets no default touch handling.
     */
    private void initSpinner(final List<String> showStr, final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DialogEntity dialogEntity = new DialogEntity(mContext, showStr);
                    // The picker starts from the field's current text, and the organization field
                    // is also marked as a search key.
                    dialogEntity.setResultStr(editText.getText().toString());
                    if (editText.getId() == R.id.edit_organization){
                        dialogEntity.setIsSearchKey(true);
                    }
                    DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                        @Override
                        public void onClick(View v, int onlyResultIndex, String OnlyResultString, List<Integer> resultIndex, List<String> resultString) {
                            // A negative index means nothing was chosen and empties the field;
                            // otherwise the chosen string replaces the field's text.
                            if (onlyResultIndex<0) {
                                editText.setText("");
                                editText.getId();
                            } else {
                                editText.getId();
                                editText.setText(OnlyResultString);
                            }
                        }
                    });
                }
                return true;
            }
        });
    }

    @NonNull
    private ArrayAdapter<String> getStringArrayAdapter(@NonNull List<String> organizationList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, organizationList);
        return adapter;
    }

    public void setVisibleAdmin() {
        // Only the organization and state rows stay visible.
        organization_layout.setVisibility(View.VISIBLE);
        maintenance_man_layout.setVisibility(View.GONE);
        task_name_layout.setVisibility(View.GONE);
        res_type_layout.setVisibility(View.GONE);
        resNameLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        state_layout.setVisibility(View.VISIBLE);
    }

    public void setVisibleNormal() {
        // Net effect: only the state row shows, because the task-name row is made visible and then
        // hidden again below.
        organization_layout.setVisibility(View.GONE);
        maintenance_man_layout.setVisibility(View.GONE);
        task_name_layout.setVisibility(View.VISIBLE);
        res_type_layout.setVisibility(View.GONE);
        resNameLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        task_name_layout.setVisibility(View.GONE);
        state_layout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // When this is a view's click listener, a tap on an AutoCompleteTextView shows its
        // suggestion list without waiting for typed text.
        if (v instanceof AutoCompleteTextView) {
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) v;
            autoCompleteTextView.showDropDown();
        }
    }

    public void setAutoCompleteNumber() {

        // A threshold of 1 starts filtering suggestions after the first typed character.
        maintenanceMan.setThreshold(1);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus also pops the drop-down; losing focus does nothing.
        if (hasFocus) {
            if (v instanceof AutoCompleteTextView) {
                AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) v;
                autoCompleteTextView.showDropDown();
            }
        }
    }

}
