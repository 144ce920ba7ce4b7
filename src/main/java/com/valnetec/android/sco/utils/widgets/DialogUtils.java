/*
 * Builds and shows modal dialogs: list pickers (single, multi, and tap-to-return), alert dialogs
 * with one, two or three buttons, text and number entry, and bottom-anchored wheel pickers with
 * optional search or two-level cascading. The list pickers share the static index set `selected`.
 * Each list dialog resets it when opened, its click listeners change it, and MyListAdapter reads
 * it to draw check marks. Results go out in one of three ways: by posting the DialogEntity on the
 * default EventBus, by calling DialogUtilsInterface.onAcceptClick with a joined string, or by
 * calling WheelView.OnWheelViewOkClickListener.onClick. Several creators also post
 * EventBusEnum.DIALOGCANCEL on every dismissal through setOnDismissListener.
 */
package com.valnetec.android.sco.utils.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.DialogFlag;
import com.valnetec.android.sco.entity.EventBusEnum;
import com.valnetec.android.sco.entity.MultipleEntity;
import com.valnetec.android.sco.utils.CommonUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/** 对话框辅助类
 */
public final class DialogUtils {
    /**
     * Shared across several create methods. createListDialog dismisses whatever is still showing
     * here before replacing it. Some alert variants that assign it read the field when a button is
     * clicked, not the dialog they created.
     */
    public static Dialog dialog = null;
    /** 要选中结果的序号 */
    private static Set<Integer> selected = new HashSet<>();

    /**
     * Throwing here means reflection cannot create an instance either, so every member is used
     * statically.
     */
    private DialogUtils() {
        throw new RuntimeException("Don't instantiate this class");
    }

    /**
     * Shows a list picker driven entirely by the entity and reports back by posting that same
     * entity on the EventBus. Result code 1 means a choice was made and 0 means it was cancelled.
     * If hasAccept is false, one tap returns that row at once. If it is true, taps toggle rows in
     * `selected` and OK copies the set into the result list. The list returned by getResult is the
     * object that gets cleared and refilled, so the caller's list itself carries the answer.
     */
    public static void createListDialog(final DialogEntity dialogEntity) {
        Log.i("DialogUtils", new Date() + "wait");
        // The code is 1 only while getResult is called. It is reset to 0 right after, so the
        // entity starts in the same state that the cancel paths post.
        dialogEntity.setResultCode(1);
        List<Integer> result = dialogEntity.getResult();
        dialogEntity.setResultCode(0);

        // 如果有初始值则选中
        if (result != null && result.size() > 0) {
            // The incoming indexes are copied into a new set, so later toggles change `selected`
            // and not the caller's list. For example, a result of [2, 5] gives {2, 5}, and rows 2
            // and 5 are drawn checked.
            selected = new HashSet<>(result);
        } else {
            // Clearing is needed because `selected` is static: marks left by an earlier list
            // dialog would otherwise show up as preselected here.
            selected.clear();
        }

        LayoutInflater layoutInflater = (LayoutInflater) dialogEntity.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_single_select, null);
        // This layout is shared by lists and alerts, so the alert message view is hidden and only
        // the list shows.
        outerView.findViewById(R.id.message).setVisibility(View.GONE);
        final ListView listView = (ListView) outerView.findViewById(R.id.list_view);
        TextView titleText = (TextView) outerView.findViewById(R.id.title);
        if (dialogEntity.getTitle() != null && !"".equals(dialogEntity.getTitle())) {
            titleText.setText(dialogEntity.getTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }
        // The adapter has no selection of its own; every row asks the static `selected` set
        // whether it is checked.
        final MyListAdapter myAdapter = new MyListAdapter(dialogEntity.getContext(), dialogEntity.getList(),
            dialogEntity.isMultiChoice(), dialogEntity.isChoiceImage());
        listView.setAdapter(myAdapter);

        // 关闭上一个对话框
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(dialogEntity.getContext(), R.style.dialog);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(outerView, params);
        dialog.setCancelable(dialogEntity.isCancel());
        // A Dialog keeps only one cancel listener, so the listener set further down replaces this
        // one before show is called. That later listener posts the same code and also logs.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogEntity.setResultCode(0);
                EventBus.getDefault().post(dialogEntity);
            }
        });
        outerView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not run the cancel listener, so the Cancel button posts the entity
                // itself with code 0.
                dialogEntity.setResultCode(0);
                dialog.dismiss();
                EventBus.getDefault().post(dialogEntity);
            }
        });
        outerView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEntity.setResultCode(1);
                // The same list from getResult is emptied and then refilled from `selected`. The
                // order follows the set's iteration, not the order of the taps.
                result.clear();

                for (Integer key : selected) {
                    result.add(key);
                }
                dialogEntity.setResult(result);
                dialog.dismiss();
                EventBus.getDefault().post(dialogEntity);

            }
        });
        // 不需要确定按钮的
        if (!dialogEntity.isHasAccept()) {
            // Without an accept bar, a tap is the only way to choose, so the listener below
            // returns on the first tap.
            outerView.findViewById(R.id.accept_layout).setVisibility(View.GONE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 点击即返回
                    result.clear();
                    // The result becomes a single index and `selected` is left alone; for example,
                    // tapping the third row posts [2] with code 1.
                    result.add(position);
                    dialogEntity.setResult(result);
                    dialogEntity.setResultCode(1);
                    dialog.dismiss();
                    EventBus.getDefault().post(dialogEntity);
                }
            });
        } else {
            // 做确定的
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 多选选择
                    if (selected.contains(position)) {
                        // Set has no remove(int), so position is boxed and the matching Integer
                        // value is removed, not an element by slot.
                        selected.remove(position);
                    } else {
                        selected.add(position);
                    }
                    // The rows redraw so their check icons follow the updated set.
                    myAdapter.notifyDataSetChanged();
                }
            });
        }
        // This replaces the cancel listener set earlier. It fires on back key or outside touch,
        // and posts the entity with code 0 just as the Cancel button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i("createListDialog", "setOnCancelListener");
                dialogEntity.setResultCode(0);
                EventBus.getDefault().post(dialogEntity);
            }
        });
        dialog.show();
        Log.i("DialogUtils", new Date() + "show");
    }

    /**
     * Shows a radio-style list of strings. if_exist preselects the first equal entry. OK passes
     * the chosen string to onAcceptClick, or null if nothing is chosen. For example, with array
     * [A, B, C] and if_exist "B", `selected` starts as {1}; tapping C makes it {2}, and OK returns
     * "C".
     */
    public static void createSingleSelectDialog(final Context context, String
            title, final List<String> array, final DialogUtilsInterface onClickListener, String
                if_exist) {
        selected.clear();
        if (if_exist != null) {
            selected.clear();
            // Matching uses equals and returns the first match. An absent value gives -1, which
            // leaves nothing preselected.
            int i = array.indexOf(if_exist);
            if (i != -1) {
                selected.add(i);
            }
        }
        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_single_select, null);
        ListView listView = (ListView) outerView.findViewById(R.id.list_view);
        TextView titleText = (TextView) outerView.findViewById(R.id.title);
        titleText.setText(title);
        outerView.findViewById(R.id.message).setVisibility(View.GONE);
        final MyListAdapter myAdapter = new MyListAdapter(context, array, false, true);
        listView.setAdapter(myAdapter);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        // The second call installs the same listener again and replaces the first, so one
        // DIALOGCANCEL post happens per dismissal.
        setOnDismissListener(dialog);
        setOnDismissListener(dialog);
        dialog.addContentView(outerView, params);

        outerView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        outerView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dismissal also runs the dismiss listener, so DIALOGCANCEL is posted on OK
                // as well as on Cancel.
                dialog.dismiss();
                StringBuilder sb = new StringBuilder();
                // Tapping always leaves at most one index in the set, so this loop appends at most
                // one string and no separator is needed.
                for (Integer select : selected) {
                    sb.append(array.get(select));
                }
                if (sb.length() > 0) {
                    onClickListener.onAcceptClick(sb.toString());
                } else {
                    onClickListener.onAcceptClick(null);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Single choice: the old mark is cleared before the new one is added, so a tap
                // moves the mark instead of adding one.
                selected.clear();
                selected.add(position);
                myAdapter.notifyDataSetChanged();
            }
        });

        dialog.show();
    }

    /**
     * Alert with no cancel callback. Cancel and back still close the dialog.
     */
    public static void createAlertDialog(Context context, String title, String message, View
        .OnClickListener accetpListener) {
        createAlertDialog(context, title, message, accetpListener, null);
    }

    /**
     * The message is centred by default.
     */
    public static void createAlertDialog(Context context, String title, String message, View
        .OnClickListener accetpListener, View.OnClickListener cancelListener) {
        createAlertDialog(context, title, message, Gravity.CENTER, accetpListener, cancelListener);
    }

    /**
     * Empty button labels count as blank in the full overload, so the layout's own button texts
     * are kept.
     */
    public static void createAlertDialog(Context context, String title, String message, int
        gravity, View.OnClickListener accetpListener, View.OnClickListener cancelListener) {
        createAlertDialog(context, title, message, gravity, "", "", accetpListener,
            cancelListener);
    }

    /**
     * Takes custom button labels and centres the message.
     */
    public static void createAlertDialog(Context context, String title, String message, String
        acceptStr, String cancelStr, View.OnClickListener accetpListener, View
                                             .OnClickListener cancelListener) {
        createAlertDialog(context, title, message, Gravity.CENTER, acceptStr, cancelStr,
            accetpListener, cancelListener);
    }

    /**
     * Full alert: the list is hidden, and the title and message are hidden when null or empty.
     * Each button runs its listener and then closes the dialog. Back key or outside touch calls
     * cancelListener with a null view. The dialog is kept in a local variable, so the shared field
     * is neither read nor written.
     */
    public static void createAlertDialog(Context context, String title, String message, int
        gravity, String acceptStr, String cancelStr, View.OnClickListener accetpListener, View
                                             .OnClickListener cancelListener) {
        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_single_select, null);
        outerView.findViewById(R.id.list_view).setVisibility(View.GONE);
        TextView messageText = (TextView) outerView.findViewById(R.id.message);
        TextView titleText = (TextView) outerView.findViewById(R.id.title);
        // 设置message的对齐方式
        messageText.setGravity(gravity);
        Button cancel = (Button) outerView.findViewById(R.id.cancel);
        Button ok = (Button) outerView.findViewById(R.id.ok);
        // isNotBlank also rejects whitespace-only labels, so "  " keeps the default text.
        if (StringUtils.isNotBlank(acceptStr)) {
            ok.setText(acceptStr);
        }
        if (StringUtils.isNotBlank(cancelStr)) {
            cancel.setText(cancelStr);
        }
        // Unlike the label check, this tests only null and "", so a whitespace-only title is still
        // shown.
        if (title != null && !title.equals("")) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (message != null && !message.equals("")) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.GONE);
        }

        final Dialog dialog = new Dialog(context, R.style.dialog);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(outerView, params);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it can still read the dialog's views or
                // open a follow-up dialog first.
                if (accetpListener != null) {
                    accetpListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        // A cancel through back or an outside touch reaches cancelListener with a null View, so
        // that listener must not dereference its argument. The Cancel button path uses dismiss,
        // which does not land here, so the callback runs once per path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onClick(null);
                }
                Log.i("createAlertDialog", "setOnCancelListener");
            }
        });
        dialog.show();
    }

    /**
     * Same as the full alert, except the cancel button takes the OK button's background and white
     * text, so both buttons look alike.
     */
    public static void createAlertSameColorDialog(Context context, String title, String message, int
        gravity, String acceptStr, String cancelStr, View.OnClickListener accetpListener, View
                                                      .OnClickListener cancelListener) {
        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_single_select, null);
        outerView.findViewById(R.id.list_view).setVisibility(View.GONE);
        TextView messageText = (TextView) outerView.findViewById(R.id.message);
        TextView titleText = (TextView) outerView.findViewById(R.id.title);
        // 设置message的对齐方式
        messageText.setGravity(gravity);
        Button cancel = (Button) outerView.findViewById(R.id.cancel);
        Button ok = (Button) outerView.findViewById(R.id.ok);
        if (StringUtils.isNotBlank(acceptStr)) {
            ok.setText(acceptStr);
        }
        if (StringUtils.isNotBlank(cancelStr)) {
            cancel.setText(cancelStr);
        }
        cancel.setBackgroundResource(R.drawable.background_ok_button);
        cancel.setTextColor(Color.WHITE);
        if (title != null && !title.equals("")) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (message != null && !message.equals("")) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.GONE);
        }

        // Assigns the shared field. The cancel handler dismisses whatever the field holds when
        // clicked and then sets it to null; the OK handler dismisses the dialog created here.
        final Dialog createdDialog = new Dialog(context, R.style.dialog);
        dialog = createdDialog;
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(outerView, params);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accetpListener != null) {
                    accetpListener.onClick(v);
                }
                createdDialog.dismiss();
                // The field is cleared only if it still points to this dialog, so a dialog stored
                // there by a later call is left in place.
                if (dialog == createdDialog) {
                    dialog = null;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Alert variant whose heading is an image: the text title is hidden and the image container is
     * shown with the given drawable. OK closes the dialog created here. The cancel button closes
     * whatever the shared field holds when clicked, and neither handler resets the field.
     */
    public static void createAlertImageDialog(Context context, Drawable title, String message, int
        gravity, String acceptStr, String cancelStr, View.OnClickListener accetpListener, View
                                                  .OnClickListener cancelListener) {
        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_single_select, null);
        outerView.findViewById(R.id.list_view).setVisibility(View.GONE);
        TextView messageText = (TextView) outerView.findViewById(R.id.message);
        // The text title is always hidden in this variant, even when the drawable is null.
        outerView.findViewById(R.id.title).setVisibility(View.GONE);
        ImageView iv_title = (ImageView) outerView.findViewById(R.id.iv_title);
        outerView.findViewById(R.id.ll_iv_title).setVisibility(View.VISIBLE);
        iv_title.setImageDrawable(title);
        // 设置message的对齐方式
        messageText.setGravity(gravity);
        Button cancel = (Button) outerView.findViewById(R.id.cancel);
        Button ok = (Button) outerView.findViewById(R.id.ok);
        if (StringUtils.isNotBlank(acceptStr)) {
            ok.setText(acceptStr);
        }
        if (StringUtils.isNotBlank(cancelStr)) {
            cancel.setText(cancelStr);
        }
        if (message != null && !message.equals("")) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.GONE);
        }

        final Dialog createdDialog = new Dialog(context, R.style.dialog);
        dialog = createdDialog;
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(outerView, params);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accetpListener != null) {
                    accetpListener.onClick(v);
                }
                createdDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Alert with only an OK button. The cancel button and its divider are hidden, and no cancel
     * listener is installed, so back or an outside touch closes the dialog without any callback.
     * The dialog is stored in the shared field, and OK closes whatever the field holds at click
     * time.
     */
    public static void createOneButtonAlertDialog(Context context, String title, String message,
                                                  int gravity, String acceptStr, View.OnClickListener
                                                          accetpListener) {
        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_single_select, null);
        outerView.findViewById(R.id.list_view).setVisibility(View.GONE);
        TextView messageText = (TextView) outerView.findViewById(R.id.message);
        TextView titleText = (TextView) outerView.findViewById(R.id.title);
        // 设置message的对齐方式
        messageText.setGravity(gravity);
        outerView.findViewById(R.id.cancel).setVisibility(View.GONE);
        // The divider goes too; otherwise a lone separator line would stay next to the single
        // button.
        outerView.findViewById(R.id.ok_split).setVisibility(View.GONE);
        Button ok = (Button) outerView.findViewById(R.id.ok);
        if (StringUtils.isNotBlank(acceptStr)) {
            ok.setText(acceptStr);
        }
        if (title != null && !title.equals("")) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (message != null && !message.equals("")) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.GONE);
        }
        dialog = new Dialog(context, R.style.dialog);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(outerView, params);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accetpListener != null) {
                    accetpListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Three-button alert. The left button is styled like OK and only closes the dialog. OK runs
     * accetpListener. The extra button, labelled with title2, runs cancelListener. No cancel
     * listener is set, so back or an outside touch closes it without calling either listener. The
     * dialog is stored in the shared field, and each button closes whatever the field holds when
     * clicked.
     */
    public static void createAlertDialog(Context context, String title, String message, String
        title2, View.OnClickListener accetpListener, View.OnClickListener cancelListener) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View outerView = inflater.inflate(R.layout.dialog_create_single_select, null);
        outerView.findViewById(R.id.list_view).setVisibility(View.GONE);
        TextView textMessage = (TextView) outerView.findViewById(R.id.message);

        TextView textTitle = (TextView) outerView.findViewById(R.id.title);

        Button cancel = (Button) outerView.findViewById(R.id.cancel);
        // 令左边按钮使用确定按钮的背景和白色文字
        cancel.setBackgroundResource(R.drawable.background_ok_button);
        cancel.setTextColor(Color.WHITE);

        Button ok = (Button) outerView.findViewById(R.id.ok);
        Button other = (Button) outerView.findViewById(R.id.other);
        View otherSplit = outerView.findViewById(R.id.other_split);

        other.setVisibility(View.VISIBLE);
        otherSplit.setVisibility(View.VISIBLE);
        // The extra button and its divider start hidden in the layout and are made visible here
        // only for this variant.
        other.setText(title2);

        if (title != null && !title.equals("")) {
            textTitle.setText(title);
        } else {
            textTitle.setVisibility(View.GONE);
        }
        if (message != null && !message.equals("")) {
            textMessage.setVisibility(View.VISIBLE);
            textMessage.setText(message);
        } else {
            textMessage.setVisibility(View.GONE);
        }

        dialog = new Dialog(context, R.style.dialog);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(outerView, params);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accetpListener != null) {
                    accetpListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, this one closes the dialog without calling back.
                dialog.dismiss();
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts DIALOGCANCEL on every dismissal, whether it comes from a button, the back key or an
     * outside touch, so subscribers cannot tell from this event alone whether the user accepted.
     */
    private static void setOnDismissListener(final Dialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(EventBusEnum.DIALOGCANCEL);
            }
        });
    }

    /**
     * Checkbox list of strings. if_exist is a comma-separated list of values to preselect. OK
     * joins the checked items with commas, or returns null when none are checked. For example,
     * with array [A, B, C] and if_exist "C,A", `selected` starts as {2, 0}; OK then returns both
     * names joined in the set's iteration order.
     */
    public static void createMultiSelectDialog(final Context context, String name, final List<String>
        array, final DialogUtilsInterface onClickListener, String if_exist) {
        selected.clear();
        List<String> exists = new ArrayList<>();
        if (if_exist != null) {
            // Splitting does not trim, so "A, C" yields " C", which matches nothing. An item that
            // itself contains a comma can never be preselected.
            exists = Arrays.asList(if_exist.split(","));
        }
        for (String exist : exists) {
            int i = array.indexOf(exist);
            if (i != -1) {
                selected.add(i);
            }
        }

        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_single_select, null);
        ListView listView = (ListView) outerView.findViewById(R.id.list_view);
        TextView titleText = (TextView) outerView.findViewById(R.id.title);
        titleText.setText(name);
        outerView.findViewById(R.id.message).setVisibility(View.GONE);

        final MyListAdapter myAdapter = new MyListAdapter(context, array, true, true);
        listView.setAdapter(myAdapter);

        final Dialog dialog = new Dialog(context, R.style.dialog);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        setOnDismissListener(dialog);
        dialog.addContentView(outerView, params);

        outerView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        outerView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                StringBuilder sb = new StringBuilder();
                for (Integer select : selected) {
                    // Every item is followed by a comma; the trailing one is cut off below.
                    sb.append(array.get(select));
                    sb.append(",");
                }
                if (sb.length() > 0) {
                    // Drops the last comma, so "A,C," becomes "A,C". The length check above means
                    // this never runs on an empty builder.
                    sb.setLength(sb.length() - 1);
                    onClickListener.onAcceptClick(sb.toString());
                } else {
                    onClickListener.onAcceptClick(null);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (selected.contains(position)) {
                    selected.remove(position);
                } else {
                    selected.add(position);
                }
                myAdapter.notifyDataSetChanged();
            }
        });

        dialog.show();

    }

    /**
     * List with no buttons and no check icons. A single tap toggles that row, closes the dialog
     * and returns the checked items at once. Because `selected` is cleared on open, that first tap
     * normally returns just the tapped value; for example, tapping B in [A, B, C] passes "B" to
     * onAcceptClick.
     */
    public static void createBehaviorSelectDialog(final Context context, String name, final List<String>
        array, final DialogUtilsInterface onClickListener) {
        selected.clear();
        List<String> exists = new ArrayList<>();
        for (String exist : exists) {
            int i = array.indexOf(exist);
            if (i != -1) {
                selected.add(i);
            }
        }

        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_single_select, null);
        ListView listView = (ListView) outerView.findViewById(R.id.list_view);
        TextView titleText = (TextView) outerView.findViewById(R.id.title);
        titleText.setText(name);
        outerView.findViewById(R.id.message).setVisibility(View.GONE);

        // With both buttons hidden, tapping a row or cancelling is the only way to close; a cancel
        // gives no onAcceptClick, only the DIALOGCANCEL post.
        outerView.findViewById(R.id.cancel).setVisibility(View.GONE);
        outerView.findViewById(R.id.ok).setVisibility(View.GONE);

        // displayImage is false, so the adapter hides every row's icon and the multi-choice flag
        // only picks icons that are never shown.
        final MyListAdapter myAdapter = new MyListAdapter(context, array, true, false);
        listView.setAdapter(myAdapter);

        final Dialog dialog = new Dialog(context, R.style.dialog);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        setOnDismissListener(dialog);
        dialog.addContentView(outerView, params);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (selected.contains(position)) {
                    selected.remove(position);
                } else {
                    selected.add(position);
                }
                myAdapter.notifyDataSetChanged();
                // The dialog closes within the same tap that toggled the row, so the redraw above
                // is not seen for long.
                dialog.dismiss();
                StringBuilder sb = new StringBuilder();
                for (Integer select : selected) {
                    sb.append(array.get(select));
                    sb.append(",");
                }
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                    onClickListener.onAcceptClick(sb.toString());
                } else {
                    onClickListener.onAcceptClick(null);
                }

            }
        });

        dialog.show();

    }

    /**
     * 文字编辑辅助
     *
     * @param context
     */
    public static void createEditTextDialog(final Context context, String title, String content,
                                            final DialogUtilsInterface onClickListener) {
        // Shows a text field prefilled with content. OK passes the trimmed text, or null when
        // nothing is left after trimming. Cancel passes nothing back, and the dismiss listener
        // still posts DIALOGCANCEL.
        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_edit_text, null);
        final EditText editText = (EditText) outerView.findViewById(R.id.edit_text);
        Button cancel = (Button) outerView.findViewById(R.id.cancel);
        Button ok = (Button) outerView.findViewById(R.id.ok);
        TextView titleTextView = (TextView) outerView.findViewById(R.id.title);
        titleTextView.setText(title);

        if (content != null) {
            editText.setText(content);
        }

        final Dialog dialog = new Dialog(context, R.style.dialog);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Not cancelable: the back key and outside touches do nothing, so only the two buttons
        // close this dialog.
        dialog.setCancelable(false);

        setOnDismissListener(dialog);

        dialog.addContentView(outerView, params);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Trimming first means input of only spaces counts as empty; for example, "  "
                // becomes "" and then null.
                String res = editText.getText().toString().trim();
                if (res.equals("")) {
                    res = null;
                }
                onClickListener.onAcceptClick(res);
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the text dialog, but the keyboard is limited to numbers and a hint asks for
     * digits. The value still comes back as a trimmed String or null, so the caller does any
     * parsing.
     */
    public static void createNumberDialog(final Context context, String title, String content,
                                          final DialogUtilsInterface onClickListener) {
        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View outerView = layoutInflater.inflate(R.layout.dialog_create_edit_text, null);
        final EditText editText = (EditText) outerView.findViewById(R.id.edit_text);
        // TYPE_CLASS_NUMBER without sign or decimal flags gives a digits-only keyboard.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint("请输入数字");
        Button cancel = (Button) outerView.findViewById(R.id.cancel);
        Button ok = (Button) outerView.findViewById(R.id.ok);
        TextView titleTextView = (TextView) outerView.findViewById(R.id.title);
        titleTextView.setText(title);

        if (content != null) {
            editText.setText(content);
        }

        final Dialog dialog = new Dialog(context, R.style.dialog);
        ViewGroup.LayoutParams params =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);

        setOnDismissListener(dialog);

        dialog.addContentView(outerView, params);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String res = editText.getText().toString().trim();
                if (res.equals("")) {
                    res = null;
                }
                onClickListener.onAcceptClick(res);
            }
        });
        dialog.show();
    }

    /**
     * Adapter for the string lists. Each row shows the text and a check icon whose state comes
     * from the static `selected` set, not from the adapter. Multi-choice rows use checkbox icons,
     * and single-choice rows use the checked/unchecked drawables.
     */
    static class MyListAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> list;
        private boolean isMultiChoice;
        private boolean displayImage;

        MyListAdapter(Context mainActivity, List<String> list, boolean isMultiChoice, boolean displayImage) {
            this.mContext = mainActivity;
            this.list = list;
            this.isMultiChoice = isMultiChoice;
            this.displayImage = displayImage;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, which is what the click listeners store in `selected`.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = view;
            // Recycled rows are reused as-is; only the text and icon are set again below.
            if (rowView == null) {
                rowView =
                    layoutInflater.inflate(R.layout.spinner_dialog_item, viewGroup, false);
            }
            TextView textView = (TextView) rowView.findViewById(R.id.itemText);
            // Marks the text selected, which TextView needs for marquee scrolling to run.
            textView.setSelected(true);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.selected);
            // displayImage is fixed for each adapter, so a recycled row never needs its icon made
            // visible again.
            if (!displayImage) {
                imageView.setVisibility(View.GONE);
            }
            // Looks up the row's position in the shared static set on every draw, which is why
            // callers call notifyDataSetChanged after each change to it.
            if (selected.contains(i)) {
                if (isMultiChoice) {
                    imageView.setImageDrawable(new IconicsDrawable(mContext,
                        GoogleMaterial.Icon.gmd_check_box).sizeDp(24).color(Color.BLACK));
                } else {
                    imageView.setImageResource(R.drawable.checked);
                }
            } else {
                if (isMultiChoice) {
                    imageView.setImageDrawable(new IconicsDrawable(mContext,
                        GoogleMaterial.Icon.gmd_check_box_outline_blank).sizeDp(24).color(Color.BLACK));
                } else {
                    imageView.setImageResource(R.drawable.unchecked);
                }
            }
            textView.setText((String) getItem(i));
            return rowView;
        }
    }


    /**
     * 获取单选或多选滚轮 默认显示4条数据，可以进行设置
     *
     */
    public static void createNewSelectedDialog(DialogEntity dialogEntity,
                                               WheelView.OnWheelViewOkClickListener onClickListener) {
        // Pulls the title, items, default string, mode and search flag out of the entity and uses
        // the full overload.
        createNewSelectedDialog(dialogEntity.getContext(), dialogEntity.getTitle(), onClickListener,
            dialogEntity.getList(), dialogEntity.getResultStr(), dialogEntity.isMultiChoice(),
            dialogEntity.isSearchKey());
    }

    /**
     * 获取单选或多选滚轮 默认显示4条数据，可以进行设置
     * 不显示搜索框
     *
     * @param context
     * @param title
     * @param onClickListener
     * @param items
     * @param defaultValues
     * @param isMultiple
     */
    public static void createNewSelectedDialog(Context context, String title,
                                               WheelView.OnWheelViewOkClickListener onClickListener, List<String> items, String defaultValues, boolean isMultiple) {
        // Same as the full overload, with the search box hidden.
        createNewSelectedDialog(context, title, onClickListener, items, defaultValues, isMultiple,
            false);
    }

    /**
     * 获取单选或多选滚轮 默认显示4条数据，可以进行设置
     * 扩展，在两种类型的dialog中增加搜索框
     *
     * @param context
     * @param title
     * @param onClickListener
     * @param items
     * @param defaultValues
     * @param isMultiple
     * @param isSearchKey
     */
    public static void createNewSelectedDialog(final Context context, String title,
                                               WheelView.OnWheelViewOkClickListener onClickListener, List<String> items, String defaultValues, boolean isMultiple,
                                               boolean isSearchKey) {
        // 隐藏键盘
        CommonUtils.hideSoftInput(context);
        // showList mirrors whatever the wheel shows right now, either all items or the search
        // matches. Submit reads the wheel index from it, not from items.
        final List<String> showList = new ArrayList<>();
        View outerView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        TextView titleView = (TextView) outerView.findViewById(R.id.title);
        final EditText searchEditText = (EditText) outerView.findViewById(R.id.search_edit_text);
        final ImageView removeImageView = (ImageView) outerView.findViewById(R.id.remove_input);
        titleView.setText(title);
        // The text watcher is attached either way. When the search bar is hidden, the wheel just
        // keeps the full list.
        if (isSearchKey) {
            outerView.findViewById(R.id.search_key).setVisibility(View.VISIBLE);
        } else {
            outerView.findViewById(R.id.search_key).setVisibility(View.GONE);
        }
        // 给编辑框增加事件
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 根据输入内容决定展示什么样的列表
                if (StringUtils.isNotBlank(s.toString())) {
                    removeImageView.setVisibility(View.VISIBLE);
                    // 筛选匹配s的列表
                    showList.clear();
                    for (String item : items) {
                        if (item.contains(s.toString())) {
                            showList.add(item);
                        }
                    }
                } else {// 显示全部
                    removeImageView.setVisibility(View.GONE);
                    showList.clear();
                    showList.addAll(items);
                }
                // The selection goes back to 0 before the new list is set, so the old index cannot
                // point past the end of a shorter filtered list.
                wv.setSeletion(0);// wheelView重置
                wv.setItems(showList);
            }
        });
        // 设置清除键
        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        wv.setSelectTextColor(context.getResources().getColor(R.color.common_button_color));
        wv.setIsMultiple(isMultiple);
        wv.setOffset(2);
        wv.setSeletion(0);
        // 单选时在首位加入“无”
        if (!isMultiple && !items.contains("无")) {
            // This inserts into the caller's own list, so the caller's list gains the "无" entry at
            // index 0. The contains check keeps a second call with the same list from adding it
            // twice.
            items.add(0, "无");
        }

        // 设置默认值
        if (StringUtils.isBlank(defaultValues)) {
            // With no default, index 0 is selected, which in single mode is the "无" entry.
            wv.setSeletion(0);
        } else {
            if (isMultiple) {
                // In multiple mode, defaults are matched by string through setSelectStrs, and the
                // wheel itself starts at the top.
                String[] defaults = defaultValues.split(",");
                List<String> values = new ArrayList<>();
                for (String s : defaults) {
                    values.add(s);
                }
                wv.setSelectStrs(values);
                wv.setSeletion(0);
            } else {
                // Looked up after "无" was inserted; for example, items [无, a, b] with default "b"
                // gives index 2. A value that is not found passes -1 to the wheel unchanged.
                wv.setSeletion(items.indexOf(defaultValues));
            }
        }
        // Filled only after "无" may have been inserted, so showList starts equal to the wheel's
        // full list.
        showList.addAll(items);
        wv.setDisplayItemCount(4);
        wv.setItems(items);
        final Dialog dialog = new Dialog(context, R.style.DialogForSelected);

        // 设置按键事件
        outerView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                CommonUtils.hideSoftInput(context);// 隐藏键盘
            }
        });
        outerView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideSoftInput(context);// 隐藏键盘
                if (!isMultiple) {
                    // 返回的index需要减1，对应基准items
                    String result;
                    int selectIndex;
                    // An index past the shown list, as can happen after a search with no matches,
                    // returns an empty result and -1.
                    if (wv.getSeletedIndex() > showList.size() - 1) {// 直接清理
                        result = "";
                        selectIndex = -1;
                    } else {
                        result = showList.get(wv.getSeletedIndex());
                        // The index is counted in items minus one, so it refers to the list
                        // without the leading "无". For example, items [无, a, b] and a choice of
                        // "b" give index 1 and result "b"; choosing "无" gives -1 and "".
                        selectIndex = items.indexOf(result) - 1;
                        if (items.indexOf(result) == 0) {// 不可以传递“无”
                            result = "";
                        }
                    }
                    onClickListener.onClick(view, selectIndex, result, null, null);
                } else {
                    List<String> results = wv.getSelectStrs();
                    List<Integer> selectIndexs = new ArrayList<>();
                    List<String> selectValues = new ArrayList<>();
                    // 赋值给两个数组
                    for (String str : items) {
                        if (results.contains(str)) {
                            selectIndexs.add(items.indexOf(str));
                            selectValues.add(str);
                        }
                    }
                    onClickListener.onClick(view, -1, null, selectIndexs, selectValues);
                }
                // The dialog closes only after the listener returns.
                dialog.dismiss();
            }
        });

        showWheelViewDialog(outerView, dialog);
    }

    /**
     * 多级联动的，采用此条动态加载
     *
     * @param dialogEntity
     * @param onWheelViewClickListener
     */
    public static void createMultiLevelSelectDialog(DialogEntity dialogEntity,
                                                    WheelView.OnWheelViewOkClickListener onWheelViewClickListener) {
        // Pulls the title, two-level entity list and default string out of the entity and uses the
        // full overload.
        createMultiLevelSelectDialog(dialogEntity.getContext(), dialogEntity.getTitle(), onWheelViewClickListener, dialogEntity.getMultipleEntityList(), dialogEntity.getResultStr());
    }


    /**
     * 多级联动的，采用此条动态加载，目前为2级
     *
     * @param context
     * @param title
     * @param onWheelViewClickListener
     * @param multipleEntityList
     * @param defaultValues
     */
    public static void createMultiLevelSelectDialog(final Context context, String title,
                                                    WheelView.OnWheelViewOkClickListener onWheelViewClickListener, List<MultipleEntity> multipleEntityList, String defaultValues) {
        // 隐藏键盘
        CommonUtils.hideSoftInput(context);

        // Level-one values are kept in the same order as multipleEntityList, so an index into
        // wv1Items is also an index into that list.
        final List<String> wv1Items = new ArrayList<>();// 第一级
        for (MultipleEntity multipleEntity : multipleEntityList) {
            wv1Items.add(multipleEntity.getValue());
        }
        final List<String> wv2Items = new ArrayList<>();// 第二级
        // The second wheel starts with the first parent's children. The entity list must not be
        // empty, since get(0) on an empty list throws IndexOutOfBoundsException.
        if (!multipleEntityList.get(0).getChildren().isEmpty()) {
            for (MultipleEntity multipleEntity : multipleEntityList.get(0).getChildren()) {
                wv2Items.add(multipleEntity.getValue());
            }
        }

        // The context must be an Activity, or this cast throws ClassCastException. The screen
        // width is read so each wheel can take half; for example, 1080 px gives 540 px per wheel.
        Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
        int w = mDisplay.getWidth(); // 获取屏幕宽度

        View outerView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_view, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setLayoutParams(new LinearLayout.LayoutParams(w / 2,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        final WheelView wv2 = (WheelView) outerView.findViewById(R.id.wheel_view_wv2);
        LinearLayout.LayoutParams wv2Params = new LinearLayout.LayoutParams(w / 2,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins here are in pixels, so this is a 2 px gap between the two wheels.
        wv2Params.setMargins(2, 0, 0, 0);
        wv2.setLayoutParams(wv2Params);
        wv2.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) outerView.findViewById(R.id.title);
        titleView.setText(title);
        wv.setSelectTextColor(context.getResources().getColor(R.color.common_button_color));
        wv2.setSelectTextColor(context.getResources().getColor(R.color.common_button_color));
        wv.setOffset(2);
        wv2.setOffset(2);
        wv.setSeletion(0);
        wv2.setSeletion(0);

        // 设置默认值
        if (StringUtils.isNotBlank(defaultValues)) {
            // A default of "p2,c3" selects p2 on the first wheel, rebuilds the second level from
            // p2's children, and then selects c3 if that child exists. Only the first two parts of
            // the split are read.
            if (defaultValues.contains(",")) {
                String[] strs = defaultValues.split(",");
                if (wv1Items.indexOf(strs[0]) >= 0) {
                    wv.setSeletion(wv1Items.indexOf(strs[0]));// 设置第一级的默认选项
                    // 第二级内容
                    MultipleEntity parent = multipleEntityList.get(wv1Items.indexOf(strs[0]));
                    wv2Items.clear();
                    if (!parent.getChildren().isEmpty()) {
                        for (MultipleEntity multipleEntity : parent.getChildren()) {
                            wv2Items.add(multipleEntity.getValue());
                        }
                    }
                    // 找到二级的位置
                    if (wv2Items.indexOf(strs[1]) >= 0) {
                        wv2.setSeletion(wv2Items.indexOf(strs[1]));
                    }
                }
            } else {
                // A default with no comma can only set the first level; the second wheel stays on
                // the first parent's children at index 0.
                if (wv1Items.indexOf(defaultValues) >= 0) {
                    wv.setSeletion(wv1Items.indexOf(defaultValues));
                }
            }
        }


        // 第一个wheelview显示4个内容
        wv.setDisplayItemCount(4);
        wv.setItems(wv1Items);
        // 第二级内容处理
        wv2.setDisplayItemCount(4);
        wv2.setItems(wv2Items);
        // 第一级联动第二级
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // A value not found in level one empties the second wheel.
                if (wv1Items.indexOf(item) < 0) {// 不存在
                    wv2Items.clear();
                    wv2.setItems(wv2Items);
                } else {
                    // 联动第二级
                    MultipleEntity parent = multipleEntityList.get(wv1Items.indexOf(item));
                    wv2Items.clear();
                    if (!parent.getChildren().isEmpty()) {
                        for (MultipleEntity multipleEntity : parent.getChildren()) {
                            wv2Items.add(multipleEntity.getValue());
                        }
                    }
                    wv2.setSeletion(0);
                    wv2.setItems(wv2Items);
                }
            }
        });
        // 创建Dialog
        final Dialog dialog = new Dialog(context, R.style.DialogForSelected);

        // 设置按键事件
        outerView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                CommonUtils.hideSoftInput(context);// 隐藏键盘
            }
        });
        outerView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideSoftInput(context);// 隐藏键盘
                String result;
                // Returns an empty string when the index is past the list or the level-one value
                // is "无". Otherwise it returns "parent" or "parent,child"; for example, p2 with c3
                // gives "p2,c3", and a parent with no children gives just "p2".
                if (wv.getSeletedIndex() > wv1Items.size() - 1
                    || wv1Items.get(wv.getSeletedIndex()).equals("无")) {// 直接清理
                    result = "";
                } else {
                    result = wv1Items.get(wv.getSeletedIndex());
                    if (wv2.getSeletedIndex() < wv2Items.size()) {
                        result += "," + wv2Items.get(wv2.getSeletedIndex());
                    }
                }
                // Only the string form is used here: the index is always -1 and both lists are
                // null.
                onWheelViewClickListener.onClick(view, -1, result, null, null);
                dialog.dismiss();
            }
        });

        showWheelViewDialog(outerView, dialog);

    }

    /**
     * 显示滚轮类型的Dialog，统一处理，使其位置能跟随键盘变化
     *
     * @param outerView
     * @param keywordDialog
     */
    private static void showWheelViewDialog(View outerView, final Dialog keywordDialog) {
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        keywordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        keywordDialog.setContentView(outerView);
        final Window mWindow = keywordDialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM); // 设置dialog显示在底部
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, which is what lets the
        // layout listener below measure the keyboard.
        keywordDialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams lp = mWindow.getAttributes();// 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The changed attributes take effect only once written back, giving a full-width,
        // content-height sheet.
        mWindow.setAttributes(lp);
        keywordDialog.setCancelable(true); // 用户可以点击后退键关闭Dialog
        // The flag records which gravity was last applied. When it is true, the next keyboard rise
        // moves the window to the centre; when it is false, the next full-height layout moves it
        // back to the bottom.
        final DialogFlag dialogFlag = new DialogFlag();
        // 根据根视图与内容的高度差判断软键盘是否弹出，弹出时居中显示，收起时回到底部
        outerView.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // A gap over 200 px is taken as the keyboard being open. For example, with a
                    // root of 1920 and a view of 1400 the gap is 520, so the window is centred. A
                    // gap of exactly 0 returns it to the bottom, and gaps from 1 to 200 change
                    // nothing.
                    int heightDifference = outerView.getRootView().getHeight()
                        - outerView.getHeight();
                    if (heightDifference > 200) {// 软键盘已弹出
                        if (dialogFlag.flag) {// 为true则为初始情况，需进行变换
                            dialogFlag.flag = false;
                            mWindow.setGravity(Gravity.CENTER);
                        }
                    } else {
                        if (heightDifference == 0 && !dialogFlag.flag) {
                            dialogFlag.flag = true;
                            mWindow.setGravity(Gravity.BOTTOM);
                        }
                    }
                }
            });
        // Shown last, so the gravity, size and layout listener are all in place before the first
        // layout pass.
        keywordDialog.show();
    }


}
