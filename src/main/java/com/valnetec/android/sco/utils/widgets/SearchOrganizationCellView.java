/*
 * Reuses its parent's row and result forwarding but shows the organization SearchDialog on tap. It
 * keeps its own context and fragmentManager because the parent's fields are private; they are set
 * after the super constructor returns, so onClick can use them once construction ends.
 */
package com.valnetec.android.sco.utils.widgets;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valnetec.android.sco.maintaintask.SearchDialog;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

/**
 * Same row as its parent, but a tap opens the organization SearchDialog under its own fragment tag.
 */
public class SearchOrganizationCellView extends SearchMaintenanceManCellView {
    private Context context;
    private FragmentManager fragmentManager;

    public SearchOrganizationCellView(Context context, boolean isEnable, FragmentManager fragmentManager) {
        super(context, isEnable, fragmentManager);
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        ToolUtils.removeToolView(context);
        SearchDialog dialog = SearchDialog.newInstance(SearchDialog.DIALOG_TYPE_SEARCH_ORGANIZATION);
        dialog.show(fragmentManager, "searchOrganizationCellView");
        // The chosen organization reaches the listener through the parent's handler.
        afterDialogShow(dialog);
    }

}
