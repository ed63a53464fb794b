/*
 * Fills list rows for FileItem objects, each with an icon, a shortened name, a readable size and a
 * delete check box. Each bind starts a background task that picks the icon by the file's
 * extension: embedded art for music, the MediaStore thumbnail for images, a frame for video, or a
 * generic icon. Ticking the box writes 1 or 0 into the item and calls the registered callback, so
 * the list passed in doubles as the selection state that getFiles returns.
 */
package com.zalneren.clean2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileAdapter extends ArrayAdapter<FileItem> {

    /**
     * This is optional, and stays null until setOnCheckboxValueChangedCallback is called.
     */
    private OnCheckboxValueChangedCallback onCheckboxValueChangedCallback;

    private Context mContext;
    private List<FileItem> mFiles;

    public FileAdapter(Context context, List<FileItem> files) {
        super(context, 0, files);
        this.mContext = context;
        this.mFiles = files;
    }

    public int getCount() {
        return mFiles.size();
    }

    /**
     * Returns the same list the adapter was built with, so each item's value shows its check box
     * state.
     */
    public List<FileItem> getFiles() {
        return mFiles;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final FileItem file = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        // view lookup cache stored in tag
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_item, parent, false);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
            viewHolder.tvFileSize = (TextView) convertView.findViewById(R.id.tvFileSize);
            viewHolder.cdDelete = (CheckBox) convertView.findViewById(R.id.cdDelete);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data from the data object via our viewHolder object
        // into the template view.
        viewHolder.position = position;
        // The anonymous task below captures this final copy so it can update the row's icon once
        // the work finishes.
        final ViewHolder finalVh = viewHolder;

        try {
            // doInBackground runs off the UI thread, and onPostExecute runs on it, so only the
            // bitmap is built in the background.
            new AsyncTask<ViewHolder, Void, Bitmap>() {
                private ViewHolder v;
                MediaMetadataRetriever retriever;
                //in seconds
                int timeInSeconds = 1;

                @Override
                protected Bitmap doInBackground(ViewHolder... params) {
                    // v is the same holder as finalVh, and its position field may change while the
                    // task runs if the row is recycled.
                    v = params[0];

                    Bitmap bitmap = null;
                    retriever = new MediaMetadataRetriever();

                    // A file that is not media makes setDataSource throw; the branches below then
                    // keep their default icons.
                    try {
                        retriever.setDataSource(file.getPath());
                    } catch (Exception e) {
                        Log.i("Exception", "" + e.getMessage());
                    }

                    // Each typeValues entry is checked with a substring test against the file's
                    // extension. Index 0 is treated as music, 1 as images and 2 as video.
                    if (mContext.getResources().getStringArray(R.array.typeValues)[0].contains(file.getExt())) {
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music);
                        try {
                            // getEmbeddedPicture returns null when there is no art, and the
                            // NullPointerException from art.length is caught, so the music icon
                            // stays.
                            byte[] art = retriever.getEmbeddedPicture();
                            Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
                            bitmap = songImage;

                        } catch (Exception e) {
                            Log.i("Exception", "" + e.getMessage());
                        }
                    } else if (mContext.getResources().getStringArray(R.array.typeValues)[1].contains(file.getExt())) {
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.picture);
                        try {
                            // An exception here leaves the picture icon set above. The method may
                            // also return null, which onPostExecute handles.
                            bitmap = getImageThumbnail(mContext, new File(file.getPath()));

                        } catch (Exception e) {
                            Log.i("Exception", "" + e.getMessage());
                        }
                    } else if (mContext.getResources().getStringArray(R.array.typeValues)[2].contains(file.getExt())) {
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video);
                        try {
                            //try to grab a frame of the video as thumbnail
                            bitmap = retriever.getFrameAtTime(timeInSeconds * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                        } catch (Exception e) {
                            Log.i("Exception", "" + e.getMessage());
                        }
                    } else {
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.other);
                    }
                    // The retriever is released on every path, including when setDataSource
                    // failed.
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        Log.i("Exception", "" + e.getMessage());
                    }

                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // If the view was reused for another row before the task ended, the holder's
                    // position no longer equals the position this task was started for. The bitmap
                    // is then dropped so it does not show on the wrong row.
                    if (v.position == position) {
                        if (result != null) {
                            finalVh.ivIcon.setImageBitmap(result);
                        } else {
                            // A null bitmap can come from a failed frame grab or a missing
                            // thumbnail, and the launcher icon is shown instead.
                            finalVh.ivIcon.setImageResource(R.mipmap.ic_launcher);
                        }
                    }
                }
            }.execute(viewHolder);
        } catch (Exception ex) {
            // Any exception while creating or starting the task is logged, and the rest of the row
            // is still filled in.
            Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + ex);
        }

        // The check state is set from the model on every bind, so a recycled row does not keep the
        // previous file's tick.
        if (file.getValue() == 1) {
            viewHolder.cdDelete.setChecked(true);
        } else {
            viewHolder.cdDelete.setChecked(false);
        }
        // A click listener is used because setChecked above does not fire it, so binding a row
        // never changes the model or calls the callback. The listener is replaced on each bind so
        // it refers to the current file.
        viewHolder.cdDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c = (CheckBox) v;

                // Update data in the model
                file.setValue(c.isChecked() ? 1 : 0);
                // Inform the listener that the data model changed
                if (onCheckboxValueChangedCallback != null) {
                    onCheckboxValueChangedCallback.checkboxClicked();
                }
            }
        });

        viewHolder.tvFileName.setText(U.cropString(file.getName()));
        viewHolder.tvFileSize.setText(U.readableFileSize(file.getSize()));

        // Return the completed view to render on screen
        return convertView;
    }


    // Looks up the MediaStore thumbnail of an image file, falling back to the default picture.
    public Bitmap getImageThumbnail(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Matches the DATA column exactly against the absolute path, so the file must already be
        // indexed by MediaStore.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);


        Bitmap mBitmap;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));


            // MICRO_KIND asks for the smallest stored thumbnail, and the call may return null.
            mBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);


        } else {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.picture);
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return mBitmap;
    }

    public void setOnCheckboxValueChangedCallback(OnCheckboxValueChangedCallback onCheckboxValueChangedCallback) {
        this.onCheckboxValueChangedCallback = onCheckboxValueChangedCallback;
    }

    /**
     * Called after a check box click has already updated the item's value.
     */
    public static interface OnCheckboxValueChangedCallback {
        public void checkboxClicked();
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvFileName;
        TextView tvFileSize;
        CheckBox cdDelete;
        /**
         * This is set on every getView call, and it lets a finished icon task tell whether the row
         * still shows the same item.
         */
        int position;

    }
}
