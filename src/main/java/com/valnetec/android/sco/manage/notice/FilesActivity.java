/*
 * Opens at the directory given by the intent data, or at external storage when that path is
 * missing or not a directory; an optional explorer_title extra sets the title. showDir fills the
 * files list and the adapter's names list in the same order, so a list position picks the same
 * File in onItemClick. Tapping a directory re-lists in place; tapping anything else returns
 * RESULT_OK with that file's Uri and finishes.
 */
package com.valnetec.android.sco.manage.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 选择附件文件：从 intent 的 data 目录开始浏览，选中文件后以其 file:// Uri 作为结果返回
 */
public class FilesActivity extends Activity implements AdapterView.OnItemClickListener {
    private TextView pathView;
    private ListView listView;
    /**
     * Parallel to the adapter rows and rebuilt on every showDir call; its index order must match
     * the names list.
     */
    private final List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        Intent intent = getIntent();
        TextView title = (TextView) findViewById(R.id.files_title);
        String explorerTitle = intent.getStringExtra("explorer_title");
        title.setText(explorerTitle != null ? explorerTitle : "选择文件");
        pathView = (TextView) findViewById(R.id.files_path);
        listView = (ListView) findViewById(R.id.files_list);
        listView.setOnItemClickListener(this);

        File start = null;
        // Only the path of the data Uri is used; its scheme is not checked.
        if (intent.getData() != null && intent.getData().getPath() != null) {
            start = new File(intent.getData().getPath());
        }
        // Covers a missing data Uri, a path to a regular file and a path that does not exist.
        if (start == null || !start.isDirectory()) {
            start = Environment.getExternalStorageDirectory();
        }
        showDir(start);
    }

    /**
     * 列出目录：第一行为上级目录（有上级时），然后是子目录和文件，各按名称排序
     */
    private void showDir(File dir) {
        pathView.setText(dir.getAbsolutePath());
        files.clear();
        List<String> names = new ArrayList<String>();
        // A filesystem root has no parent, so no ".." row is shown there.
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles returns null when the directory cannot be read, leaving only the ".." row.
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Directories sort before files, then names compare case-insensitively; for
                    // example, a folder "b" lists before a file "A.txt".
                    if (f1.isDirectory() != f2.isDirectory()) {
                        return f1.isDirectory() ? -1 : 1;
                    }
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
            for (File child : children) {
                // Hidden entries are skipped for both lists at once, keeping the indexes aligned.
                if (child.isHidden()) {
                    continue;
                }
                files.add(child);
                names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }
        // A new adapter is set on each call, which also resets the scroll position to the top.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes files directly because names was built in the same order, including the
        // ".." entry at 0.
        File file = files.get(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            Intent data = new Intent();
            data.setData(Uri.fromFile(file));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
