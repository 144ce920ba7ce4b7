/*
 * Lets the user search for and pick a resource, a maintenance person or an organization, chosen by
 * the mode that newInstance stores in the fragment arguments. onCreate reads that mode, registers
 * on EventBus and builds the matching adapter, title and hint. In person and organization mode it
 * also asks the shared OrganizationAndMaintenanceMan cache to fetch its list when the cache is
 * empty. onCreateDialog then wires the text box, list and cancel handling. Typing filters the
 * cached names, or clears resource results. NetResult posts refill the adapter, and a tap or
 * cancel reports back through SearchResourceDialogListener.
 */
package com.valnetec.android.sco.maintaintask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.dao.MaintenanceManDao;
import com.valnetec.android.sco.dao.OrganizationDao;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.manage.OrganizationAndMaintenanceMan;
import com.valnetec.android.sco.utils.GsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog  extends DialogFragment
    implements SearchResourceListAdapter.Listener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * These mode values are stored under TYPE and compared with type throughout. A value outside
     * these three builds neither adapter, title nor hint.
     */
    public static final int DIALOG_TYPE_SEARCH_RESOURCE = 0;
    public static final int DIALOG_TYPE_SEARCH_MAINTENANCE_MAN = 1;
    public static final int DIALOG_TYPE_SEARCH_ORGANIZATION = 2;
    private static final String TYPE = "type";
    private final String TAG = "SearchDialog";
    private SearchResourceListAdapter resourceAdapter;
    /**
     * Raw ArrayAdapter of String rows, shared by the person and organization modes. It stays null
     * in resource mode.
     */
    private ArrayAdapter maintenanceAndOrganizationAdapter;
    /**
     * Singleton whose lists outlive this dialog, which is why onCreate fetches only when they are
     * empty.
     */
    private OrganizationAndMaintenanceMan organizationAndMaintenanceMan = OrganizationAndMaintenanceMan.getInstance();
    private ListView listView;
    private Context mContext;
    private TextView nameText;
    /**
     * Set through setListener and may stay null, so every callback site checks it first.
     */
    private SearchResourceDialogListener listener;
    private int type;
    private String searchHint;
    private String dialogTitle;
    /**
     * distance and coords are kept so that values set before onCreate still reach the adapter
     * built there. After that, the setters forward them directly.
     */
    private String distance;
    private String coords;

    public void setListener(SearchResourceDialogListener listener)
    {
        this.listener=listener;
    }

    /**
     * Keeping the mode in the arguments Bundle lets it survive the fragment being re-created by
     * the framework, unlike a constructor field.
     */
    public  static SearchDialog newInstance(int type) {
        Bundle args = new Bundle();
        SearchDialog fragment = new SearchDialog();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the Context for all adapters, DAOs, toasts and the window
        // service lookup.
        mContext = getActivity();
        type = getArguments().getInt(TYPE);
        // Registration here is paired with unregistering in onDestroy, which bounds the time
        // during which onEventMainThread receives NetResult posts.
        EventBus.getDefault().register(this);
        if (type == DIALOG_TYPE_SEARCH_RESOURCE) {
            onCreateSearchResource();
        } else if (type == DIALOG_TYPE_SEARCH_MAINTENANCE_MAN) {
            onCreateSearchMaintenanceMan();
        } else if (type == DIALOG_TYPE_SEARCH_ORGANIZATION) {
            onCreateOrganization();
        }
    }

    private void onCreateOrganization() {
        // The reply to this request arrives later in onEventMainThread. Meanwhile the adapter is
        // built over whatever the cache holds now, which may be nothing.
        if (organizationAndMaintenanceMan.getOrganizationListString().size() == 0) {
            organizationAndMaintenanceMan.sendGetOrganizationListNetResult(ScoGlobal.imei);
        }
        maintenanceAndOrganizationAdapter =
                new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
                        organizationAndMaintenanceMan.getOrganizationListString());
        dialogTitle = getString(R.string.search_organization);
        searchHint = getString(R.string.input_organization);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void onCreateSearchMaintenanceMan() {
        // Emptiness is tested on getMaintenanceManListString, while the rows shown come from
        // getAllManWithMaintenanceRoleListString.
        if (organizationAndMaintenanceMan.getMaintenanceManListString().size() == 0){
            organizationAndMaintenanceMan.sendGetMaintenanceListNetResult(ScoGlobal.imei);
        }
        maintenanceAndOrganizationAdapter =
                new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
                        organizationAndMaintenanceMan.getAllManWithMaintenanceRoleListString());
        dialogTitle = getString(R.string.search_maintenanceman);
        searchHint = getString(R.string.input_maintenaceman);
    }

    private void onCreateSearchResource() {
        // Resource mode starts with no rows. Passing this as the adapter's Listener lets the
        // adapter read the typed name through getName and show toasts.
        List<GeoItem> list = new ArrayList<>();
        resourceAdapter=new SearchResourceListAdapter(mContext, list,this);
        // Covers setDistance or setCoords having been called before onCreate built the adapter.
        if (distance!=null){
            resourceAdapter.setDistance(distance);
        }
        if (coords!=null)
        {
            resourceAdapter.setCoords(coords);
        }
        dialogTitle = getString(R.string.search_resource);
        searchHint = getString(R.string.input_resource);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog resultDialog = super.onCreateDialog(savedInstanceState);
        // Inflated without a parent, so sizing comes from the LayoutParams passed to
        // setContentView below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_search_resource, null);
        nameText= (TextView) view.findViewById(R.id.name);
        listView= (ListView) view.findViewById(R.id.list_view);
        // Every edit of the search box runs afterTextChanged.
        nameText.addTextChangedListener(this);
        nameText.setHint(searchHint);
        ((TextView)view.findViewById(R.id.title)).setText(dialogTitle);
        if (type == DIALOG_TYPE_SEARCH_RESOURCE) {
            listView.setAdapter(resourceAdapter);
        } else {
            listView.setAdapter(maintenanceAndOrganizationAdapter);
        }
        listView.setOnItemClickListener(this);
        // Passing this routes a back press or outside touch to onCancel below, which reports an
        // empty result.
        resultDialog.setOnCancelListener(this);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is added.
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A minimum width larger than common screens makes the view fill as much width as the
        // dialog window allows.
        view.setMinimumWidth(10000);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets the dialog height to two thirds of the display height; for example, a
        // 1920-pixel-high display gives 1920*2/3 = 1280 pixels.
        int height=getHeight()*2/3;
        layoutParams.height=height;
        resultDialog.setContentView(view, layoutParams);
        return resultDialog;
    }

    /**
     * Reads the full display height in pixels from the default display's metrics.
     */
    private int getHeight() {
        WindowManager windowManager= (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Also forwards the value to the adapter if it already exists; otherwise
     * onCreateSearchResource applies it later.
     */
    public void setDistance(String distance) {
        this.distance = distance;
        if (resourceAdapter!=null){
            resourceAdapter.setDistance(distance);
        }
    }

    public void setCoords(String coords) {
        this.coords = coords;
        if (resourceAdapter!=null){
            resourceAdapter.setCoords(coords);
        }
    }

    /**
     * Trimmed text of the search box. It is valid only after onCreateDialog has set nameText, and
     * is used both by the adapter and by afterTextChanged.
     */
    @Override
    public String getName() {
        return nameText.getText().toString().trim();
    }

    @Override
    public void showToast(int strId) {
        Toast.makeText(mContext, getString(strId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isFilterByOrganization() {
        // Always true, whatever the mode.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 搜索框中的值发生改变：资源搜索时清空结果，
     * 否则按输入内容过滤维护人员或组织列表
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.v(TAG, "afterTextChanged");

        // In resource mode, any edit clears the old results rather than filtering them.
        if (type == DIALOG_TYPE_SEARCH_RESOURCE) {
            resourceAdapter.clear();
        } else {
            List<String> tmp=new ArrayList<>();
            List<String> resultList;
            if (type == DIALOG_TYPE_SEARCH_MAINTENANCE_MAN) {
                resultList = organizationAndMaintenanceMan.getAllManWithMaintenanceRoleListString();
            }else{
                resultList=organizationAndMaintenanceMan.getOrganizationListString();
            }

            // Case-sensitive substring match against the trimmed input. Typing "North" keeps
            // "North Station" and drops "South Depot", while "north" drops both. Blank input trims
            // to "", which matches every entry and restores the full list.
            for (String str:resultList)
            {
                if (str.contains(getName())){
                    tmp.add(str);
                }
            }
            // Clearing before adding leaves only the current matches in the list.
            maintenanceAndOrganizationAdapter.clear();
            maintenanceAndOrganizationAdapter.addAll(tmp);
        }
    }

    // Called on the main thread when a NetResult is posted
    public void onEventMainThread(NetResult result) {
        // Only the two list requests are handled; any other NetResult is ignored. In resource mode
        // none of the branches below applies.
        if (result.requestCode == OrganizationAndMaintenanceMan.REQUEST_CODE_GET_MAINTENANCE_LIST
                || result.requestCode == OrganizationAndMaintenanceMan.REQUEST_CODE_GET_ORGANIZATION_LIST) {
            // A resultCode of -1 reloads the list from the local DAO into the cache. The rows are
            // appended to the adapter without clearing it first.
            if (result.resultCode == -1) {
                // 1 is DIALOG_TYPE_SEARCH_MAINTENANCE_MAN.
                if (type  == 1) {
                    MaintenanceManDao maintenanceManDao = new MaintenanceManDao(mContext);
                    organizationAndMaintenanceMan.setMaintenanceManList(maintenanceManDao.getMaintenanceManList());
                    maintenanceAndOrganizationAdapter.addAll(organizationAndMaintenanceMan.getAllManWithMaintenanceRoleListString());
                }else if (type == DIALOG_TYPE_SEARCH_ORGANIZATION) {
                    OrganizationDao organizationDao=new OrganizationDao(mContext);
                    organizationAndMaintenanceMan.setOrganizationList(organizationDao.getOrganizationList());
                    maintenanceAndOrganizationAdapter.addAll(organizationAndMaintenanceMan.getOrganizationListString());
                }
            } else {
                // result.data is expected to be the raw JSON string of the reply.
                final JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                // When errno is anything other than "0", the dialog falls back to the locally
                // stored list, as in the -1 case.
                if (!"0".equals(jsonResponse.getErrno())) {
                    if (type == DIALOG_TYPE_SEARCH_MAINTENANCE_MAN) {
                        MaintenanceManDao maintenanceManDao = new MaintenanceManDao(mContext);
                        organizationAndMaintenanceMan.setMaintenanceManList(maintenanceManDao.getMaintenanceManList());
                        maintenanceAndOrganizationAdapter.addAll(organizationAndMaintenanceMan.getAllManWithMaintenanceRoleListString());
                    }else if (type == DIALOG_TYPE_SEARCH_ORGANIZATION) {
                        OrganizationDao organizationDao=new OrganizationDao(mContext);
                        organizationAndMaintenanceMan.setOrganizationList(organizationDao.getOrganizationList());
                        maintenanceAndOrganizationAdapter.addAll(organizationAndMaintenanceMan.getOrganizationListString());
                    }
                } else {
                    // When errno is "0", the rows are replaced by the list from the response,
                    // which is also stored in the shared cache for later dialogs.
                    if (maintenanceAndOrganizationAdapter != null) {
                        maintenanceAndOrganizationAdapter.clear();
                    }
                    if (type== 1){
                        organizationAndMaintenanceMan.setMaintenanceManList(jsonResponse.getData());
                        maintenanceAndOrganizationAdapter.addAll(organizationAndMaintenanceMan.getAllManWithMaintenanceRoleListString());
                    }else if (type == DIALOG_TYPE_SEARCH_ORGANIZATION) {
                        organizationAndMaintenanceMan.setOrganizationList(jsonResponse.getData());
                        maintenanceAndOrganizationAdapter.addAll(organizationAndMaintenanceMan.getOrganizationListString());
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == DIALOG_TYPE_SEARCH_RESOURCE) {
            // The adapter may return null for the position, in which case nothing is reported but
            // the dialog still closes.
            GeoItem geoItem = resourceAdapter.getItemOfPosition(position);
            if (geoItem != null&&listener!=null) {
                listener.onResult(geoItem.get_id(),geoItem.getName());
            }
        } else {
            String name= (String) maintenanceAndOrganizationAdapter.getItem(position);
            if (listener!=null)
            {
                if (type==DIALOG_TYPE_SEARCH_MAINTENANCE_MAN) {
                    // The id is looked up from the displayed name through the shared cache, so it
                    // depends on that name being found there.
                    listener.onResult(organizationAndMaintenanceMan.getIdByMaintenancePerson(name), name);
                }else{
                    listener.onResult(organizationAndMaintenanceMan.getIdByOrganizationName(name), name);
                }
            }
        }
        // Every tap closes the dialog, whether or not a result was sent.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener!=null)
        {
            // Reporting null for both values lets the caller tell a cancel apart from a pick.
            listener.onResult(null,null);
        }
    }

    /**
     * onResult fires with the chosen id and name in all three modes; in organization mode the id
     * comes from getIdByOrganizationName. On cancel, both id and name are null.
     */
    public interface SearchResourceDialogListener{
        /**
         *  回调选择了资源
         *  如果选择的时维护人员，则id为该维护人员的id，name为该维护人员的名称
         *  如果选择的是资源，则id为该资源的id，name为该资源的名称
         * @param id
         * @param name
         */
        void onResult(String id,String name);
    }

}
