/*
 * Walks external storage recursively into mFiles, which a FileAdapter shows, and gets checkbox
 * changes back through checkboxClicked. That callback sums the items' values to label and enable
 * the delete button. Loading happens when the activity is created and again after any permission
 * result. A delete drops only the rows whose files were really removed, then counts the checked
 * items again.
 */
package com.zalneren.clean2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The files on external storage, listed with FileAdapter. The delete button removes the checked
 * files from storage and from the list; it is disabled while none is checked.
 */
public class c_fragment extends Fragment implements FileAdapter.OnCheckboxValueChangedCallback {

    private final List<FileItem> mFiles = new ArrayList<>();
    private FileAdapter mAdapter;
    private ListView lvFiles;
    private Button btDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_c, container, false);
        lvFiles = (ListView) view.findViewById(R.id.lvFiles);
        btDelete = (Button) view.findViewById(R.id.btDelete);
        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCheckedFiles();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new FileAdapter(getActivity(), mFiles);
        mAdapter.setOnCheckboxValueChangedCallback(this);
        lvFiles.setAdapter(mAdapter);
        // The permission request answers later, so loadFiles also runs right away; that first pass
        // may find nothing readable.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        loadFiles();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This reloads whatever the request code or grant result, so a denial just repeats the
        // same listing.
        loadFiles();
    }

    private void loadFiles() {
        mFiles.clear();
        addFiles(Environment.getExternalStorageDirectory());
        mAdapter.notifyDataSetChanged();
        // The count is redone so that after a reload the button shows zero and is disabled, since
        // every new FileItem starts at value 0.
        checkboxClicked();
    }

    private void addFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a path it cannot list, and that path is skipped. Directories
        // are descended into but never added as rows.
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    addFiles(f);
                } else {
                    mFiles.add(new FileItem(f));
                }
            }
        }
    }

    @Override
    public void checkboxClicked() {
        int checked = 0;
        for (FileItem file : mFiles) {
            // Each checked item adds 1, so two checked files give a label built with 2 and an
            // enabled button.
            checked += file.getValue();
        }
        btDelete.setText(getString(R.string.delete, checked));
        btDelete.setEnabled(checked > 0);
    }

    private void deleteCheckedFiles() {
        Iterator<FileItem> it = mFiles.iterator();
        while (it.hasNext()) {
            FileItem file = it.next();
            // A delete is tried only on checked items. If File.delete fails, the row stays checked
            // and the recount keeps the button enabled.
            if (file.getValue() == 1 && new File(file.getPath()).delete()) {
                // Removal goes through the iterator; calling mFiles.remove inside the loop would
                // throw ConcurrentModificationException.
                it.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
        checkboxClicked();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && getActivity() != null) {
            ActionBarActivity act = (ActionBarActivity)getActivity();
            act.getSupportActionBar().setTitle(R.string.fragment_c);
        }
    }
}
