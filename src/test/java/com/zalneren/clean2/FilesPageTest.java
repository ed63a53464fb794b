/*
 * Writes four files under external storage, opens the files page and checks each row's shown name,
 * size and icon by file type. It then checks the delete button: disabled and without effect when
 * nothing is checked, labelled with the checked count, and removing exactly the checked files from
 * disk and from the list.
 */
package com.zalneren.clean2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FilesPageTest {

    /**
     * Parent directories are made first; then size zero bytes are written, so the file length
     * equals size.
     */
    private static File file(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Each row the page shows by its name: its view, with the thumbnail loaded. */
    private static Map<String, View> rows(main_activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lvFiles);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.tvFileName)).getText().toString(), row);
        }
        for (View row : rows.values()) {
            // Icons load asynchronously, so each row is waited on until its ImageView holds a
            // drawable.
            Screen.waitFor(() -> ((ImageView) row.findViewById(R.id.ivIcon)).getDrawable() != null);
        }
        return rows;
    }

    /**
     * Gives the drawable resource that the icon bitmap was decoded from, read through
     * Robolectric's bitmap shadow.
     */
    private static int iconOf(View row) {
        Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivIcon)).getDrawable()).getBitmap();
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void pageListsTheFilesAndDeletesTheCheckedOnes() throws IOException {
        // The long name checks the shortened display "a_very_long_...ame_here.mp3"; 1536 bytes
        // must read "1.5 KB", which is 1536 / 1024.
        File song = file("Music/a_very_long_song_name_here.mp3", 1536);
        File photo = file("DCIM/photo.jpg", 2048);
        File clip = file("Movies/clip.mp4", 4096);
        File notes = file("notes.txt", 10);
        Bitmap frame = Bitmap.createBitmap(5, 7, Bitmap.Config.ARGB_8888);
        // The video gets a 5x7 frame at 1 second, so its thumbnail can be checked by width. The
        // text file's retriever throws, which forces the fallback icon.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getAbsolutePath()), 1000000, frame);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(notes.getAbsolutePath()), new IllegalArgumentException("not media"));

        main_activity activity = Screen.start(50);
        // MediaStore answers the image lookups with this cursor, which holds no row.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // The image cursor holds no row, so the photo must fall back to the picture icon, and the
        // page must close the cursor.
        RoboCursor images = new RoboCursor();
        shadowOf(activity.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        Screen.run(100);
        Map<String, View> rows = rows(activity);
        assertEquals(4, rows.size());
        View songRow = rows.get("a_very_long_...ame_here.mp3");
        assertEquals("1.5 KB", ((TextView) songRow.findViewById(R.id.tvFileSize)).getText().toString());
        assertEquals(R.drawable.music, iconOf(songRow));
        assertEquals(R.drawable.picture, iconOf(rows.get("photo.jpg")));
        assertTrue(images.isClosed());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) rows.get("clip.mp4").findViewById(R.id.ivIcon)).getDrawable()).getBitmap();
        assertEquals(5, thumbnail.getWidth());
        assertEquals(R.drawable.other, iconOf(rows.get("notes.txt")));

        Button delete = (Button) activity.findViewById(R.id.btDelete);
        // With nothing checked, the button is disabled and a click changes nothing: four rows
        // remain.
        assertFalse(delete.isEnabled());
        delete.performClick();
        assertEquals(4, rows(activity).size());

        // Ticking two checkboxes gives a count of 2, which the label must show.
        songRow.findViewById(R.id.cdDelete).performClick();
        rows.get("notes.txt").findViewById(R.id.cdDelete).performClick();
        assertTrue(delete.isEnabled());
        assertEquals("Delete (2)", delete.getText().toString());
        delete.performClick();

        // Only the checked song and notes are gone from disk and from the list, and the recount
        // disables the button again.
        assertFalse(song.exists());
        assertFalse(notes.exists());
        assertTrue(photo.exists() && clip.exists());
        assertEquals(2, rows(activity).size());
        assertFalse(delete.isEnabled());
    }
}
