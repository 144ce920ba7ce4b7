/*
 * Abstract base for a form row that has a title TextView and a value TextView. Subclasses create
 * both views in init(), which the constructor calls, and report picked values through
 * CellRowViewListener.
 */
package com.valnetec.android.sco.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class CellRowView extends FrameLayout{
    protected TextView titleName;
    protected TextView valueText;
    protected CellRowViewListener listener;
    protected Context mContext;
    public CellRowView(Context context) {
        super(context);
        mContext = context;
        // init() runs inside this constructor, before any subclass field initialisers or
        // constructor body, so subclass fields still hold their defaults there.
        init();
    }
    protected abstract void init();

    public void setListener(CellRowViewListener listener){
        this.listener = listener;
    }
    /**
     * isNull true paints the title red; false paints it black.
     */
    public void setTitleAndColor(String text,boolean isNull){
        titleName.setText(text);
        if (!isNull){
            titleName.setTextColor(Color.BLACK);
        }else {
            titleName.setTextColor(Color.RED);
        }
    }

    protected View inflateViewAndAddView(int resId){
        // With a null root, the layout's own root layout params are dropped, and addView gives the
        // view default FrameLayout params.
        View view = LayoutInflater.from(mContext).inflate(resId, null);
        addView(view);
        return view;
    }
    public void setIsQuery(boolean isQuery){
        if (isQuery) {
            // Query mode disables the value view, so it takes no clicks or edits.
            valueText.setEnabled(false);
        } else {
            valueText.setEnabled(true);
        }
    }
    public void setTitleAndColor(String text){
        setTitleAndColor(text,false);
    }
    public void setValueText(String valueText){
        this.valueText.setText(valueText);
    }
    public String getValueText(){
        return valueText.getText().toString().trim();
    }
    /**
     * 得到数据后的回调
     */
    public interface CellRowViewListener{
        void onResult(String resultId, String resultName);
    }
}
