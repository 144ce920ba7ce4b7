/*
 * Hosts a SoundRecorderView built in code, configures it from Intent extras in one of two modes,
 * and turns the view's accept and cancel callbacks into an activity result. With IS_QUERY set, it
 * plays the existing file at PATH, which may be deletable; otherwise it records a new file limited
 * by MAX_TIME seconds. The mode flags read in onCreate are kept in fields because onAcceptClick
 * uses them to decide what the result means.
 */
package com.valnetec.android.sco.utils.widgets.soundrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.valnetec.android.sco.dao.LocalFileDao;

import java.io.File;

public class RecorderNewActivity extends Activity implements SoundRecorderView.SoundRecorderViewInterface {

    /**
     * Intent extra keys that callers use to choose the mode and pass its parameters.
     */
    public static String IS_QUERY = "isQuery";
    public static String ALLOW_DELETE = "allow_delete";

    public static String PATH = "path";
    public static String MAX_TIME = "maxTime";

    private boolean isQuery;
    private String path;

    private boolean isAllowDelete;
    private int maxTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundRecorderView layout = new SoundRecorderView(this);

        Intent intent = getIntent();
        isQuery = intent.getBooleanExtra(IS_QUERY,false);
        if (isQuery){
            // In query mode PATH must name an existing file: new File(null) throws, and the view
            // rejects a file that does not exist.
            path = intent.getStringExtra(PATH);
            isAllowDelete = intent.getBooleanExtra(ALLOW_DELETE,false);
            layout.setFileAndIsAllowDelete(new File(path),isAllowDelete);
        }else {
            // The default of -1 means no limit, because the view ignores values that are not above
            // zero.
            maxTime = intent.getIntExtra(MAX_TIME,-1);
            layout.setMaxTime(maxTime);
        }

        layout.setSoundRecorderViewInterface(this);

        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        setContentView(layout,layoutParams);
    }

    @Override
    public void onAcceptClick(String filePath) {
        // In query mode, accept deletes the file and sets RESULT_OK only when deletion is allowed,
        // and otherwise just closes; in recording mode, the new file's path is returned under
        // "result".
        if (isQuery){
            if (isAllowDelete){
                setResult(RESULT_OK);
                LocalFileDao.deleteItem(this,filePath);
            }
            finish();
        }else {
            Intent intent = new Intent();
            intent.putExtra("result",filePath);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onCancelClick() {
        // Both the view's left button and its accept on a missing file end up here.
        setResult(RESULT_CANCELED);
        finish();
    }
}
