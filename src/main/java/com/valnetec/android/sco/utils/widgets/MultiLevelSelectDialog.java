/*
 * Shows a nested JSON object as a drill-down list in a dialog. Each key is a row: a nested object
 * opens the next level, a JSON array opens a final level of plain strings, and any other value
 * ends the choice. Picking a final item joins the titles of every level walked, plus the item
 * itself, with commas and hands that string to the listener. mStack and mTitleStack hold the
 * parent objects and titles so the back image can go up one level. currentLevelList is the single
 * list the adapter shows, and it is refilled in place.
 */
package com.valnetec.android.sco.utils.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class MultiLevelSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = MultiLevelSelectDialog.class.getSimpleName();
    private static final String JSON_STRING = "json_string";
    private TextView mTitle;
    private ArrayAdapter adapter;
    /**
     * True while the list shows the keys of a JSON object. It becomes false once a JSON array
     * level is shown, and at that level any click ends the selection.
     */
    private boolean isJsonObject = true;
    //存放可选的listview
    private List<String> currentLevelList;
    //当前的json对象
    private JsonObject currentJsonObject;
    //设计的json格式是嵌套的hashMap
    //记录每一次的jsonObject
    private Stack<JsonObject> mStack = new Stack<>();
    //记录每一次的标题
    private Stack<String> mTitleStack = new Stack<>();
    /**
     * Title of the level now shown; it is pushed onto mTitleStack on each step down.
     */
    private String mTitleStr;
    private MultiLevelSelectDialogListener listener;

    public static MultiLevelSelectDialog newInstance(String jsonString) {
        // The argument must be a JSON object string; onCreate parses it and fails if it is not an
        // object.
        if (jsonString == null)
            throw new IllegalArgumentException("json string is null");
        MultiLevelSelectDialog dialog = new MultiLevelSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString(JSON_STRING, jsonString);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static MultiLevelSelectDialog newInstanceCompany(@NonNull
                                                            String jsonnString) {
        // Expects an object whose "options" array holds items, each with a "value" string and an
        // optional "children" array of the same shape.
        JsonObject object = new JsonParser().parse(jsonnString).getAsJsonObject();
        JsonArray array = object.get("options").getAsJsonArray();
        JsonObject jsonObject = dealWithJsonArray(array);
        return newInstance(jsonObject.toString());
    }
    //处理当前JsonArray，同时递归解析所有的，返回一个处理过的JsonObject
    private static JsonObject dealWithJsonArray(JsonArray array) {
        // For example, [{"value":"A","children":[{"value":"B"}]}] becomes
        // {"A":{"B":"NO_______ID"}}. Items without children map to that fixed string, which
        // onItemClick treats as a leaf. A later sibling with the same value replaces the earlier
        // key.
        JsonObject newJsonElement = new JsonObject();
        for (JsonElement element : array) {
            JsonElement elementOfChildren = element.getAsJsonObject().get("children");
            if (elementOfChildren != null) {
                JsonElement elementOfValue = dealWithJsonArray(elementOfChildren.getAsJsonArray());
                newJsonElement.add(element.getAsJsonObject().get("value").getAsString(), elementOfValue);
            } else {
                newJsonElement.addProperty(element.getAsJsonObject().get("value").getAsString(), "NO_______ID");
            }
        }
        return newJsonElement;
    }

    public void setListener(MultiLevelSelectDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the list already holds the top-level keys when
        // the adapter is created.
        String jsonString = getArguments().getString(JSON_STRING);
        currentJsonObject = new JsonParser().parse(jsonString).getAsJsonObject();
        currentLevelList = new ArrayList<>();
        setCurrentList(currentJsonObject);
    }

    private void setCurrentList(JsonObject jsonObject) {
        // Clears and refills the same list instead of replacing it, because the adapter keeps a
        // reference to this exact list.
        currentLevelList.clear();
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            currentLevelList.add(entry.getKey());
            // currentJsonObject only changes when the object has at least one key. An empty object
            // leaves the previous one in place and shows an empty list.
            currentJsonObject = jsonObject;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams")
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.choice_2_dialog, null);
        layout.findViewById(R.id.image_back).setOnClickListener(this);
        mTitleStr = "请选择";
        mTitle = (TextView) layout.findViewById(R.id.title);
        mTitle.setText(mTitleStr);
        ListView listView = (ListView) layout.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        // The adapter wraps currentLevelList itself, so later changes to the list appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                currentLevelList);
        listView.setAdapter(adapter);
        //去除window默认带的标题，否则会和自定义的冲突
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String choiceTitle = currentLevelList.get(position);
        if (isJsonObject) {
            currentLevelList.clear();
            JsonElement jsonElement = currentJsonObject.get(choiceTitle);
            // The parent is pushed before the branch, including in the leaf case that ends the
            // dialog.
            mStack.push(currentJsonObject);
            if (jsonElement.isJsonArray()) {
                //当前节点是最后一个节点，不能继续下拉了
                isJsonObject = false;
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                for (JsonElement tmp : jsonArray) {
                    currentLevelList.add(tmp.getAsString());
                }
            } else if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                setCurrentList(jsonObject);
            } else {
                // A primitive value, such as the fixed string from dealWithJsonArray, makes this
                // key the final choice.
                onResultReturn(choiceTitle);
                return;
            }
            // The title stack and mTitleStr only advance when a new level is actually shown.
            mTitleStack.push(mTitleStr);
            mTitleStr = choiceTitle;
            mTitle.setText(mTitleStr);
            adapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "the result is " + choiceTitle);
            onResultReturn(choiceTitle);
        }
    }

    private void onResultReturn(String choiceTitle) {
        // After this push, the stack holds the initial title at the bottom plus one title per
        // level walked, and popping size-1 entries skips that bottom one. For example, picking A,
        // then B (an array), then C leaves [initial, A, B]. Two pops build "A,B,", and appending C
        // gives "A,B,C".
        mTitleStack.push(mTitleStr);
        StringBuilder stringBuilder = new StringBuilder();
        int len = mTitleStack.size() - 1;
        for (int i = 0; i < len; i++) {
            stringBuilder.insert(0, ',');
            stringBuilder.insert(0, mTitleStack.pop());
        }
        stringBuilder.append(choiceTitle);
        Log.v(TAG, "string is " + stringBuilder.toString());
        // Dismisses before calling the listener; with no listener set, the choice is dropped.
        dismiss();
        if (listener != null) {
            listener.onResult(stringBuilder.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // mStack is empty only at the top level.
        if (mStack.isEmpty()) {
            Toast.makeText(getActivity(), "已经在最上一级", Toast.LENGTH_SHORT).show();
        } else {
            // Going back always lands on an object level, so array mode is cleared.
            isJsonObject = true;
            // Pops the parent object and its title together, which keeps both stacks at the same
            // depth.
            setCurrentList(mStack.pop());
            mTitleStr = mTitleStack.pop();
            mTitle.setText(mTitleStr);
            adapter.notifyDataSetChanged();
        }
    }

    //弹出dialog时提供回调的返回值
    public interface MultiLevelSelectDialogListener {
        void onResult(String result);
    }
}
