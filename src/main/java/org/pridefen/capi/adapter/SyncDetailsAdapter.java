/*
 * Feeds the Synch screen's list from a caller-owned list of SynchFileDetails, one row per file.
 * getView reuses the row view the list hands back and rebinds every field, so nothing from that
 * row's previous file survives. The check box writes the selection back into its file object,
 * which is how the caller learns which files to sync. Changes to the list or its objects show once
 * the caller refreshes the list.
 */
package org.pridefen.capi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.pridefen.capi.model.SynchFileDetails;
import org.pridefen.rcliquidtest.R;

import java.util.List;

/**
 * Rows of the Synch screen: the check box that selects a file for the sync, its name and size,
 * its record counts, the record being synced, its progress and status.
 */
public class SyncDetailsAdapter extends BaseAdapter {
    /**
     * This is held by reference, not copied, so the adapter reads whatever the caller has put in
     * the list since.
     */
    private final List<SynchFileDetails> files;
    private final LayoutInflater inflater;

    public SyncDetailsAdapter(List<SynchFileDetails> files, Context context) {
        this.files = files;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids hold only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.sync_row, parent, false);
        final SynchFileDetails file = files.get(position);
        CheckBox chkFile = view.findViewById(R.id.chkFile);
        // setChecked fires the current listener. On a reused row that would be the old file's
        // listener, which would overwrite the old file's selection, so it is dropped first.
        chkFile.setOnCheckedChangeListener(null);
        chkFile.setChecked(file.getIsFileSelected());
        chkFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                file.setIsFileSelected(isChecked);
            }
        });
        chkFile.setText(file.getFileName());
        ((TextView) view.findViewById(R.id.tvFileSize)).setText(file.getFileSize() + " KB");
        ((TextView) view.findViewById(R.id.tvCounts)).setText("Successful "
                + file.getsSuccessCount() + "  Unsuccessful " + file.getsUnsuccessCount());
        ((TextView) view.findViewById(R.id.tvRespId)).setText(file.getsRespID());
        ProgressBar pgbFile = view.findViewById(R.id.pgbFile);
        // The max is set before the progress because ProgressBar clamps progress to its max. In
        // the other order, a progress of 40 against a reused row's max of 10 would stay at 10.
        pgbFile.setMax(file.getMaxProgress());
        pgbFile.setProgress(file.getProgress());
        ((TextView) view.findViewById(R.id.tvFileStatus)).setText(file.getFileStatus());
        return view;
    }
}
