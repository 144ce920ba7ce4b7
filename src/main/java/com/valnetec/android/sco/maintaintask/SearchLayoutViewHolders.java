/*
 * Wraps the search form's views: getSearchContent reads every field into a SearchLayoutResults,
 * turning blank text into null, while the setVisible methods choose which field groups an admin or
 * a normal user sees. As a click and focus listener it opens the suggestion dropdown of any
 * autocomplete field it is attached to. The package-visible view fields are not set here, so the
 * caller must assign them before any method that touches them runs. The Activity passed in is used
 * only to build the dropdown adapters.
 */
package com.valnetec.android.sco.maintaintask;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.List;

/**
 * 对查询界面做一个封装,隐藏掉内部的实现细节，对外只公布相关方法
 */
class SearchLayoutViewHolders implements View.OnClickListener, View.OnFocusChangeListener {
    View layout;
    TextView restType;
    TextView actionText;
    TextView date;
    TextView endDate;
    AutoCompleteTextView maintenanceMan;
    AutoCompleteTextView organization;
    TextView resNameText;
    View organization_layout;
    View maintenance_man_layout;
    View res_type_layout;
    View actionLayout;
    TextView currentClick;
    View resNameLayout;
    TextView taskNameText;
    View task_name_layout;
    private Activity mContext;

    public SearchLayoutViewHolders(Activity context) {
        mContext = context;
    }

    public SearchLayoutResults getSearchContent() {
        SearchLayoutResults result = new SearchLayoutResults();
        result.dateStr = getText(date);
        result.endTimeStr = getText(endDate);
        result.resTypeStr = getText(restType);
        result.actionStr = getText(actionText);
        result.resNameStr = getText(resNameText);
        result.taskNameStr = getText(taskNameText);
        result.maintenanceManStr = getText(maintenanceMan);
        result.organizationStr = getText(organization);
        return result;
    }
    /**
     * A TextView whose trimmed text is empty gives null, so "  " becomes null. A view that is not
     * a TextView, including a null reference, skips the branch and returns "" instead.
     */
    public String getText(View view) {
        String result = "";
        if (view instanceof TextView) {
            result = ((TextView) view).getText().toString().trim();
            if (result.equals(""))
                result = null;
        }
        return result;
    }

    public String getResTypeString() {
        // If restType is null, getText returns "", and the check below turns that into null, so
        // callers get either non-blank text or null.
        String result = getText(restType);
        if(TextUtils.isEmpty(result)) {
            result = null;
        }
        return result;
    }

    /**
     * 设置维修人员的列表
     */
    public void setMaintenanceManList(List<String> personList) {
        maintenanceMan.setAdapter(getStringArrayAdapter(personList));
    }

    /**
    * 设置机构的列表
    */
    public void setOrganizationList(List<String> organizationList) {
        organization.setAdapter(getStringArrayAdapter(organizationList));
    }

    @NonNull
    private ArrayAdapter<String> getStringArrayAdapter(@NonNull List<String> organizationList) {
        // Builds a one-line dropdown row for each string, in the order of the list handed in.
        return new ArrayAdapter<>(mContext,
                android.R.layout.simple_dropdown_item_1line, organizationList);
    }

    /**
     * 设置当前管理员登录可见的控件
     */
    public void setVisibleAdmin() {
        // Admins see only the organization field; every other optional group is hidden.
        organization_layout.setVisibility(View.VISIBLE);
        maintenance_man_layout.setVisibility(View.GONE);
        task_name_layout.setVisibility(View.GONE);
        res_type_layout.setVisibility(View.GONE);
        resNameLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
    }

    /**
     * 配置普通用户的可见部分
     */
    public void setVisibleNormal() {
        // The resource type, resource name and action groups are not touched here, so they keep
        // whatever visibility they already had.
        organization_layout.setVisibility(View.GONE);
        maintenance_man_layout.setVisibility(View.GONE);
        task_name_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Views that are not autocomplete fields are ignored, so the same listener can be set on
        // any view.
        if(view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView)view).showDropDown();
        }
    }

    /**
     * 设置自动提示的起始个数
     */
    public void setAutoCompleteNumber() {
        // A threshold of 1 starts offering suggestions after the first typed character.
        organization.setThreshold(1);
        maintenanceMan.setThreshold(1);
    }

    /**
     * 当获取焦点时，显示下拉列表
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus opens the list; losing focus does nothing.
        if(v instanceof AutoCompleteTextView && hasFocus) {
            ((AutoCompleteTextView) v).showDropDown();
        }
    }
}
