/*
 * Provides a search cell that, when clicked, closes the floating tool view and opens the
 * resource-search dialog. The distance and coordinates it was built with are handed to that dialog
 * right after it is shown.
 */
package com.valnetec.android.sco.utils.widgets;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.valnetec.android.sco.maintaintask.SearchDialog;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

public class SearchResourceCellView extends SearchMaintenanceManCellView {

  private final String distance;
  private final String coords;
  private final String TAG = "SearchResourceCellView";
  private FragmentManager fragmentManager;
  private Context context;
  private SearchDialog.SearchResourceDialogListener listener;

  public SearchResourceCellView(final Context context, String distance,
      String coords, boolean isEnadble, FragmentManager fragmentManager) {
    super(context, isEnadble, fragmentManager);
    // An empty or null distance falls back to the string "100", so the dialog always gets a
    // non-empty distance.
    if (TextUtils.isEmpty(distance)) {
      this.distance = 100 + "";
    }else {
      this.distance = distance;
    }

    this.coords = coords;
    this.context = context;
    this.fragmentManager = fragmentManager;
  }

  @Override
  public void onClick(View view) {
    ToolUtils.removeToolView(context);
    // The dialog is shown before afterDialogShow runs, so distance and coords are set on a dialog
    // that is already showing.
    SearchDialog searchDialog = SearchDialog.newInstance(SearchDialog.DIALOG_TYPE_SEARCH_RESOURCE);
    searchDialog.show(fragmentManager,TAG);
    afterDialogShow(searchDialog);
  }

  @Override
  protected void afterDialogShow(SearchDialog searchDialog) {
    // The parent's setup runs first, then this cell's distance and coords are applied.
    super.afterDialogShow(searchDialog);
    searchDialog.setDistance(distance);
    searchDialog.setCoords(coords);
  }


}
