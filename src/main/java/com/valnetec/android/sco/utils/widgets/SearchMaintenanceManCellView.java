/*
 * Builds a form row with a title and a non-focusable value field. Tapping the field shows a
 * SearchDialog through the given FragmentManager, and afterDialogShow passes the chosen id and
 * name to the row's listener. The constructor stores its arguments and then reapplies setIsQuery,
 * so subclasses only replace onClick and call afterDialogShow.
 */
package com.valnetec.android.sco.utils.widgets;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.maintaintask.SearchDialog;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

/**
 * A row whose tap opens the maintenance-man SearchDialog. Subclasses override onClick to open a
 * different dialog and reuse afterDialogShow.
 */
public class SearchMaintenanceManCellView extends CellRowView implements View.OnClickListener {
    private Context context;
    private FragmentManager fragmentManager;
    private boolean isQuery;

    public SearchMaintenanceManCellView(Context context, boolean isEnable, FragmentManager fragmentManager) {
        super(context);
        this.context = context;
        // An enabled row is not a query row: isEnable true gives isQuery false.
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
        // Without focus the field cannot be typed into, so its value comes only from the dialog
        // opened by the click listener.
        valueText.setFocusable(false);
        valueText.setOnClickListener(this);
        setIsQuery(isQuery);
    }

    @Override
    public void onClick(View v) {
        ToolUtils.removeToolView(context);
        SearchDialog dialog = SearchDialog.newInstance(SearchDialog.DIALOG_TYPE_SEARCH_MAINTENANCE_MAN);
        dialog.show(fragmentManager, "searchMaintenanceManCellView");
        afterDialogShow(dialog);
    }

    /**
     * Called after the dialog is shown; a result goes to the row's listener and is dropped if none
     * is set.
     */
    protected void afterDialogShow(SearchDialog dialog) {
        dialog.setListener(new SearchDialog.SearchResourceDialogListener() {
            @Override
            public void onResult(String resultId, String resultName) {
                if (listener != null) listener.onResult(resultId, resultName);

            }
        });
    }
}
