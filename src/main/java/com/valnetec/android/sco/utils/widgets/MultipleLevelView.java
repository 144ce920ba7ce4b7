/*
 * Form row whose value field opens a MultiLevelSelectDialog built from valueJson in the
 * options/children format. The chosen comma-joined path goes to the row's listener, with a null
 * id. When isEnable is false the row is in query mode, which disables the field.
 */
package com.valnetec.android.sco.utils.widgets;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

public class MultipleLevelView extends CellRowView implements View.OnClickListener {
    private final String TAG = MultipleLevelView.class.getSimpleName();
    private String valueJson;
    private boolean isQuery;
    private FragmentManager fragmentManager;
    private Context context;

    public MultipleLevelView(Context context, String valueJson, boolean isEnable, FragmentManager fragmentManager) {
        super(context);
        this.context = context;
        this.valueJson = valueJson;
        this.isQuery = !isEnable;
        this.fragmentManager = fragmentManager;
        // init() runs in the super constructor before isQuery is set
        setIsQuery(isQuery);
    }

    @Override
    protected void init() {
        View view = inflateViewAndAddView(R.layout.linearlayout_collect_relation_editview);
        titleName = (TextView) view.findViewById(R.id.tv_common_name);
        valueText = (EditText) view.findViewById(R.id.et_common_value);
        // The field is not focusable, so it cannot be typed into, and a tap goes to onClick
        // instead.
        valueText.setFocusable(false);
        valueText.setOnClickListener(this);
        setIsQuery(isQuery);
    }

    public void setValueJson(String json) {
        // The new JSON is only used from the next click on.
        this.valueJson = json;
    }

    @Override
    public void onClick(View v) {
        // With no JSON set, a click does nothing.
        if (valueJson != null) {
            // ToolUtils.removeToolView is called with this row's context before the dialog
            // appears.
            ToolUtils.removeToolView(context);
            MultiLevelSelectDialog dialog = MultiLevelSelectDialog.newInstanceCompany(valueJson);
            dialog.show(fragmentManager, "MultiLevelSelectDialog");
            // The listener is set right after show. A result can only come from a later item click
            // in the dialog, so the listener is in place by then.
            dialog.setListener(new MultiLevelSelectDialog.MultiLevelSelectDialogListener() {
                @Override
                public void onResult(String result) {
                    if (listener != null) listener.onResult(null, result);
                }
            });
        }
    }
}
