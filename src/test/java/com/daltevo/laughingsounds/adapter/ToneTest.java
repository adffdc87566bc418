/*
 * Checks the row menu items that set a sound as ringtone, notification tone or alarm tone. A fake
 * MediaStore provider, registered under MediaStore.AUTHORITY before the activity starts, keeps
 * inserted rows and finds a row by its DATA path. choose opens a row's popup menu, clicks an item
 * by position and idles the looper. Tests then check the copied file on external storage, the
 * provider rows, the Settings.System value and the latest toast.
 */
package com.daltevo.laughingsounds.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.daltevo.laughingsounds.R;
import com.daltevo.laughingsounds.activity.MusicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToneTest {
    /** Takes the MediaStore row with its DATA column, as the devices that the app targets do. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; cleared before each
         * test so ids start again at 1.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(p);
            for (int i = 0; i < rows.size(); i++)
                if (rows.get(i).getAsString(MediaStore.MediaColumns.DATA).equals(a[0]))
                    cursor.addRow(new Object[]{i + 1});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the new size, so the first insert gets id 1, the same id the query reports
            // for that row.
            return ContentUris.withAppendedId(uri, rows.size());
        }
    }

    RecyclerView list;
    /**
     * Where the first row's sound is expected to be copied.
     */
    File saved = new File(Environment.getExternalStorageDirectory(), "Laughing Sounds/Baby Laugh1.mp3");
    /**
     * The content URI of provider row 1 for that path, the value a setting should hold after the
     * first insert.
     */
    String savedRow = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(saved.getAbsolutePath()), 1).toString();

    @Before
    public void startApp() {
        MediaProvider.rows.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        list = Robolectric.buildActivity(MusicActivity.class).setup().get().findViewById(R.id.recyclerView);
    }

    /**
     * item is a popup menu position: 0 ringtone, 1 notification, 2 alarm, as the tests below use
     * them.
     */
    void choose(int row, int item) {
        list.getChildAt(row).findViewById(R.id.menu_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item view is built fresh from the adapter, because performItemClick needs a view for
        // that position.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String setting(String name) {
        return Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), name);
    }

    @Test
    public void ringtoneCopiesTheSoundAndSetsIt() throws Exception {
        choose(0, 0);

        // The copy must match the raw resource baby_laugh_0 byte for byte.
        byte[] raw = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.baby_laugh_0).readAllBytes();
        assertArrayEquals(raw, Files.readAllBytes(saved.toPath()));
        assertEquals(1, MediaProvider.rows.size());
        assertEquals(saved.getAbsolutePath(), MediaProvider.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        // The single row is flagged as a ringtone and holds the copy's path.
        assertTrue(MediaProvider.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(savedRow, setting(Settings.System.RINGTONE));
        assertEquals("Your Ringtone Changed Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationAndAlarmReuseTheCopy() {
        choose(0, 1);
        assertEquals(savedRow, setting(Settings.System.NOTIFICATION_SOUND));
        assertEquals("Your Notification Tone Changed Successfully.", ShadowToast.getTextOfLatestToast());
        choose(0, 2);
        assertEquals(savedRow, setting(Settings.System.ALARM_ALERT));
        assertEquals("Your Alarm Tone Changed Successfully.", ShadowToast.getTextOfLatestToast());
        // Still one row: the later choices found the existing row by its path instead of inserting
        // again.
        assertEquals(1, MediaProvider.rows.size());
        // Only the chosen settings change; the ringtone stays unset.
        assertNull(setting(Settings.System.RINGTONE));
    }

    @Test
    public void failedCopyAsksToTryAgain() throws Exception {
        // a plain file where the sounds' folder should be, so the copy cannot be written
        assertTrue(saved.getParentFile().createNewFile());
        choose(0, 0);
        // The copy fails, so no setting is written and nothing is inserted.
        assertEquals("Please Try Again.", ShadowToast.getTextOfLatestToast());
        assertNull(setting(Settings.System.RINGTONE));
        assertEquals(0, MediaProvider.rows.size());
    }
}
