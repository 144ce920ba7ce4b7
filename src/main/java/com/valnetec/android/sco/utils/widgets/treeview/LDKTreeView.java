/*
 * Shows a tree one level at a time: a list of the current node's children, and above it a
 * horizontal row of breadcrumb entries, one per level already entered. Tapping a child whose
 * object is null pushes the current node onto mSelects, adds a label-and-spinner entry for it, and
 * makes that child current. Tapping a child with an object reports it through
 * OnLastLevelClickListener. Picking a spinner item, tapping a label, a rightward fling or
 * onBackLevel trims mSelects and the entries back to an earlier level. mSelects and the entry row
 * must stay the same length, because an index found in one is used in the other.
 */
package com.valnetec.android.sco.utils.widgets.treeview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.maintaintask.QueryActivity;

import java.util.ArrayList;
import java.util.List;

public class LDKTreeView extends LinearLayout {

    private final String TAG = LDKTreeView.class.getSimpleName();

    /**
     * Row of breadcrumb entries, one inflated text_spinner layout per entered level.
     */
    LinearLayout mLinearLayout;

    ListView mListView;

    HorizontalScrollView mScrollView;

    MyListViewAdapter mListViewAdapter;

    MySpinnerOnItemSelectListener mOnItemSelectListener;

    private GestureDetector mGestureDetector;

    /**
     * Nodes whose children were listed at each entered level. Entry i here is the node named by
     * the breadcrumb at child i of mLinearLayout, so the two are added and removed together.
     */
    List<TreeNode> mSelects = new ArrayList<>();

    /**
     * Node whose children the list shows. It starts as a new TreeNode, is replaced by setTreeNode,
     * and changes on every level move.
     */
    private TreeNode mCurrentTreeNode = new TreeNode();

    private OnLastLevelClickListener onLastLevelClickListener;

    private Context mContext;

    public LDKTreeView(Context context) {
        this(context, null);
    }

    public LDKTreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LDKTreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();

    }

    /**
     * Inflates the layout without a parent and adds it as this view's child, then wires the
     * adapter. The gesture detector feeds onInterceptTouchEvent.
     */
    private void init() {
        LinearLayout rootView =
            (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.ldk_tree_view, null);
        mListView = viewById(rootView, R.id.list_view);
        mLinearLayout = viewById(rootView, R.id.linear_layout);
        mScrollView = viewById(rootView, R.id.scroll_view);
        mListViewAdapter = new MyListViewAdapter(mContext);
        mListView.setAdapter(mListViewAdapter);
        mOnItemSelectListener = new MySpinnerOnItemSelectListener();
        addView(rootView);
        mGestureDetector = new GestureDetector(mContext, new MyFlingGestureDetector());

    }

    /**
     * Empties both the breadcrumb row and mSelects before setting the root so their indices stay
     * aligned. The notify call may descend at once if the root has exactly one child.
     */
    public void setTreeNode(@NonNull TreeNode rootTreeNode) {
        mLinearLayout.removeAllViews();
        mSelects.clear();
        mCurrentTreeNode = rootTreeNode;
        mListViewAdapter.notifyDataSetChanged();

    }

    public void setOnLastLevelClickListener(OnLastLevelClickListener onLastLevelClickListener) {
        this.onLastLevelClickListener = onLastLevelClickListener;
    }

    /**
     * The detector returns true only when MyFlingGestureDetector accepts a fling, so ordinary taps
     * and scrolls still reach the list. An accepted fling takes the rest of the gesture from the
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * The parent is pushed and its spinner built while mCurrentTreeNode is still the parent, since
     * addSpinner reads its name and child names. Only then does the child become current. The
     * notify call can recurse back here when the new node has a single child without an object.
     */
    private void onJumpToNextLevel(int position) {
        mSelects.add(mCurrentTreeNode);
        addSpinner(position);
        mCurrentTreeNode = mCurrentTreeNode.getTreeNodeAt(position);
        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Pops one level: the last pushed node becomes current again and its breadcrumb, the last one,
     * is removed. At the root level it returns false and changes nothing. Example: with mSelects
     * [root, A], A becomes current and mSelects shrinks to [root].
     */
    public boolean onBackLevel() {
        boolean result = false;
        if (mSelects.size() > 0) {
            mCurrentTreeNode = mSelects.get(mSelects.size() - 1);
            clean(mSelects.size() - 1);
            result = true;
            mListViewAdapter.notifyDataSetChanged();
        }
        return result;
    }

    /**
     * Builds the breadcrumb for mCurrentTreeNode, which must still be the parent. The label shows
     * its name, and the spinner lists its children with the chosen one, position, preselected.
     */
    private Spinner addSpinner(final int position) {
        LinearLayout layout =
            (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.text_spinner, null);
        TextView label = (TextView)layout.findViewById(R.id.label);
        label.setText(mCurrentTreeNode.getName() + ":");
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "onClick, on label");
                // Goes back to the node this label names, as a spinner pick does.
                int level = mLinearLayout.indexOfChild(layout);
                // The entry's index in the row is its index in mSelects, so that stored node
                // becomes current and clean drops this entry and all later ones.
                mCurrentTreeNode = mSelects.get(level);
                clean(level);
                mListViewAdapter.notifyDataSetChanged();
            }
        });

        Spinner spinner = (Spinner)layout.findViewById(R.id.spinner);
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(
                mContext, android.R.layout.simple_spinner_item, mCurrentTreeNode.getChildrenNameList());
        spinner.setAdapter(stringArrayAdapter);
        spinner.setPrompt(mCurrentTreeNode.getName());
        // The choice is set here, before the listener is attached at the end of this method.
        spinner.setSelection(position, false);
        mLinearLayout.addView(layout, new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mScrollView.smoothScrollBy(layout.getWidth(), 0);
        spinner.setOnItemSelectedListener(mOnItemSelectListener);
        return spinner;
    }

    // 移除 start 及其之后的所有层级（已选节点和对应的 spinner）
    private void clean(int start) {
        // The index i never changes. The condition start + 1 <= size holds while any entry at or
        // after start remains, and each pass removes the entry at start from both lists. Example:
        // with size 3, clean(1) removes twice and leaves size 1.
        for (int i = start + 1; i <= mSelects.size(); ) {
            mSelects.remove(start);
            mLinearLayout.removeViewAt(start);
        }
    }

    /**
     * Unchecked cast to whatever type the caller assigns the result to. A wrong type fails with
     * ClassCastException at the assignment.
     */
    private <T> T viewById(ViewGroup viewGroup, int id) {
        return (T)viewGroup.findViewById(id);
    }

    /**
     * Receives the tapped child that carries an object, or the only child when a shown level has
     * one child carrying an object.
     */
    interface OnLastLevelClickListener {
        void onLastLevelClick(TreeNode treeNode);
    }

    private class MyListViewAdapter extends BaseAdapter {
        Context mContext;

        private final int NORMAL_LEVEL = 0;

        private final int LAST_LEVEL = 1;

        Animation animation;

        MyListViewAdapter(Context context) {
            mContext = context;
            animation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        }

        @Override
        public int getCount() {
            // Rows are the current node's direct children. The adapter keeps no copy, so every
            // level change must call notifyDataSetChanged.
            return mCurrentTreeNode.getChildrenCount();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() == 1) {
                if (getItem(0).getObj() != null) {
                    if (onLastLevelClickListener != null) {
                        onLastLevelClickListener.onLastLevelClick(getItem(0));
                    }
                }
                else {
                    onJumpToNextLevel(0);
                }
            }

        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts, so recycled views are only reused for rows of the same kind. The
            // values from getItemViewType must be 0 or 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A node with an object is a leaf shown with the log layout; a node without one is a
            // level to enter.
            return getItem(position).getObj() == null ? NORMAL_LEVEL : LAST_LEVEL;
        }

        @Override
        public TreeNode getItem(int position) {
            return mCurrentTreeNode.getTreeNodeAt(position);
        }

        private String getItemName(int position) {
            return getItem(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (getItemViewType(position) == NORMAL_LEVEL) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext)
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
                }

                ((TextView)convertView).setText(getItemName(position));
            }
            else {
                LastLevelViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.listview_child_layout_maintain_log, parent, false);
                    viewHolder = new LastLevelViewHolder();
                    viewHolder.actionImage = (ImageView)convertView.findViewById(R.id.image);
                    viewHolder.taskText = (TextView)convertView.findViewById(R.id.task);
                    viewHolder.resName = (TextView)convertView.findViewById(R.id.res_name);
                    viewHolder.resType = (TextView)convertView.findViewById(R.id.res_type);
                    viewHolder.maintainTime = (TextView)convertView.findViewById(R.id.time);
                    viewHolder.behaviorName = (TextView)convertView.findViewById(R.id.behavior_name);
                    convertView.setTag(viewHolder);
                }
                else {
                    viewHolder = (LastLevelViewHolder)convertView.getTag();
                }

                // Leaf objects are cast to QueryActivity.QueryJsonResponse; any other type throws
                // ClassCastException here.
                QueryActivity.QueryJsonResponse jsonResponse =
                    (QueryActivity.QueryJsonResponse)getItem(position).getObj();
                viewHolder.resName.setText(jsonResponse.resourceName);
                viewHolder.maintainTime.setText(jsonResponse.endTime);
                viewHolder.taskText.setText(jsonResponse.taskName);
                viewHolder.behaviorName.setText(jsonResponse.behaviorName);
                viewHolder.resType.setText(jsonResponse.resourceType);

                View content = convertView.findViewById(R.id.content);
                // Backgrounds cycle every three rows: positions 0 and 3 use balloon_gray, 1 and 4
                // use balloon_r, and 2 and 5 use balloon_yellow.
                switch (position % 3) {
                    case 0:
                        content.setBackgroundResource(R.drawable.balloon_gray);
                        break;
                    case 1:
                        content.setBackgroundResource(R.drawable.balloon_r);
                        break;
                    case 2:
                        content.setBackgroundResource(R.drawable.balloon_yellow);
                        break;
                }
            }
            // The animation replays each time a row is bound, recycled views included.
            convertView.startAnimation(animation);

            // A new listener is set on each bind so it captures this row's position, replacing the
            // one left from the view's previous row.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItemViewType(position) == LAST_LEVEL) {
                        Log.v(TAG, "this treeNode is last level");
                        if (onLastLevelClickListener != null) {
                            onLastLevelClickListener.onLastLevelClick(getItem(position));
                        }
                    }
                    else {
                        onJumpToNextLevel(position);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the leaf row's child views in the row's tag, so a recycled row is rebound without
         * looking them up again.
         */
        private class LastLevelViewHolder {
            // 显示任务名
            TextView taskText;

            ImageView actionImage;

            // 显示资源名
            TextView resName;

            TextView behaviorName;

            // 显示资源的类型
            TextView resType;

            // 显示时间
            TextView maintainTime;

        }
    }

    private class MySpinnerOnItemSelectListener implements AdapterView.OnItemSelectedListener {

        private final String TAG = MySpinnerOnItemSelectListener.class.getSimpleName();

        @Override
        public void onItemSelected(
                AdapterView<?> parent, View view, int position, long id) {

            // The spinner's parent is taken as its text_spinner entry, whose index in the row is
            // also its index in mSelects.
            int parentPosition = mLinearLayout
                    .indexOfChild((View) parent.getParent());
            // Returns to that entry's node, drops it and every later level, then re-enters with
            // the newly picked child, which rebuilds the entry with the new selection. Example: on
            // path root > A > B, picking item 1 in the first spinner makes root current, empties
            // mSelects, then enters root's child 1 with one entry.
            mCurrentTreeNode = mSelects.get(parentPosition);
            clean(parentPosition);
            onJumpToNextLevel(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Log.v(TAG, "onNothingSelected");
        }

    }

    private class MyFlingGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.v(TAG, "onFling");
            boolean result = false;
            // The finger must end more than 20 px right of where it started, and the horizontal
            // velocity must exceed the signed vertical one. For example, dx 100, vx 800 and vy 50
            // go back one level, while a leftward fling does not.
            if ((e2.getX() - e1.getX()) > 20 && velocityX > velocityY) {
                onBackLevel();
                result = true;
            }
            return result;
        }
    }

}
