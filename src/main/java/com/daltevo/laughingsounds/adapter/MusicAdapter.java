/*
 * Lists sound items as rows with a round image, a title, a play/pause button and a menu, and plays
 * or installs their raw audio resources. One MediaPlayer is shared by all rows: playingPosition
 * names the row it holds, each item's playing flag selects that row's icon, and
 * notifyDataSetChanged redraws the icons after each change. The menu first makes sure the sound
 * exists as an .mp3 under saveDirectory, copying it there with save, which also registers it in
 * MediaStore. Only after that does setAlertTone make it the default ringtone, notification or
 * alarm sound.
 */
package com.daltevo.laughingsounds.adapter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daltevo.laughingsounds.R;
import com.daltevo.laughingsounds.model.MusicDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    /**
     * The constructor replaces this with the caller's list object itself, not a copy, so items are
     * read and flagged in place.
     */
    ArrayList<MusicDetails> musicList = new ArrayList<>();
    Context context;
    /**
     * Used only by the view holder to size row images in pixels.
     */
    int screenWidth;
    /**
     * Shared by all rows; stays null until the first play tap and is set back to null when
     * creating or preparing a player throws.
     */
    MediaPlayer mediaPlayer;
    String saveDirectory;
    String storageRoot;
    /**
     * -1 until the first play tap, then the row whose sound mediaPlayer holds.
     */
    int playingPosition = -1;

    public MusicAdapter(Context context, ArrayList<MusicDetails> musicList, int width) {
        this.musicList = musicList;
        this.context = context;
        this.screenWidth = width;
        storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

        // The path ends in a slash, so a file name can be appended directly, giving "<storage
        // root>/<app name>/<title>.mp3".
        saveDirectory = storageRoot + "/" + context.getResources().getString(R.string.app_name) + "/";
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder,final int position) {
        final MusicDetails musicDetails = musicList.get(position);

        // The item's drawable id is loaded by Glide and cropped to a circle.
        Glide.with(context).
                load(musicDetails.getDrawableId()).
                apply(RequestOptions.circleCropTransform()).
                into(holder.albumImage);

        holder.titleView.setText(musicDetails.getAlbumName());

        // The icon mirrors the item's flag, which the play handler and player callbacks set before
        // calling notifyDataSetChanged.
        if (musicDetails.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(holder.menuButton.getContext(), holder.menuButton);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position captured at bind time selects the item whose sound file is
                        // prepared and installed.
                        MusicDetails musicDetails = musicList.get(position);
                        File sourceFile = new File(saveDirectory+musicDetails.getAlbumName()+".mp3");
                        int id = musicDetails.getMusicId();
                        int tone=-1;
                        boolean isInserted;
                        String toneTitle = null;

                        // An existing file is reused only if it is non-empty; a zero-length file
                        // is copied again through save.
                        if (sourceFile.exists()&&sourceFile.length()!=0)
                            isInserted = true;
                        else
                            isInserted = save(id, sourceFile);

                        // An item id not matched here leaves tone at -1, which leads to the retry
                        // toast even when the file is ready.
                        switch (item.getItemId()) {
                            case R.id.menu_item_ringtone:
                                toneTitle = "Ringtone";
                                tone=RingtoneManager.TYPE_RINGTONE;
                                break;
                            case R.id.menu_item_notificationtone:
                                tone=RingtoneManager.TYPE_NOTIFICATION;
                                toneTitle = "Notification Tone";
                                break;
                            case R.id.menu_item_alarm:
                                tone=RingtoneManager.TYPE_ALARM;
                                toneTitle = "Alarm Tone";
                                break;
                        }
                        // Both conditions must hold: the file exists or was written, and a known
                        // tone type was picked.
                        if (isInserted&&tone!=-1)
                            setAlertTone(sourceFile.getAbsolutePath(), tone, toneTitle);
                        else
                            Toast.makeText(context, "Please Try Again.", Toast.LENGTH_SHORT).show();
                        // Returning false reports the click as not consumed by this listener.
                        return false;
                    }
                });
                //inflating menu from xml resource
                popupMenu.inflate(R.menu.options_menu);
                popupMenu.setGravity(Gravity.START);
                //reads the private mPopup field of PopupMenu
                try {
                    Field field = popupMenu.getClass().getDeclaredField("mPopup");
                    field.setAccessible(true);
                    MenuPopupHelper menuPopupHelper = (MenuPopupHelper) field.get(popupMenu);
                } catch (Exception e) {
                }
                popupMenu.show(); //showing popup menu
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases: tapping the row already loaded toggles it, tapping
                // another row replaces the player, and the first tap creates one.
                if (mediaPlayer != null) {
                    Log.e("dssd",(position == playingPosition)+"   "+mediaPlayer.isPlaying());
                    // On the loaded row, pause and resume reuse the prepared player, and the item
                    // flag is copied from isPlaying so the icon matches.
                    if (position == playingPosition) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        } else {
                            mediaPlayer.start();
                        }
                        musicList.get(playingPosition).setPlaying(mediaPlayer.isPlaying());
                        notifyDataSetChanged();
                    } else {
                        Log.e("dssd","SongPos  :"+playingPosition+"Position  :"+position+"  Playing :"+mediaPlayer.isPlaying());
                        try {
                            // The old player is stopped and released before being replaced, and
                            // its row's flag is cleared while playingPosition still points at that
                            // row.
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            musicList.get(playingPosition).setPlaying(false);
                            playingPosition = position;
                            mediaPlayer = new MediaPlayer();
                            // The data source is an android.resource URI built from the package
                            // name and the item's raw resource id.
                            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + musicList.get(position).getMusicId()));
                            // Preparation is asynchronous, so playback starts later in the
                            // onPrepared callback, not here.
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Resetting to null makes the next tap take the first-play branch.
                            mediaPlayer = null;
                        }
                    }
                } else {
                    try {
                        // playingPosition is set before preparing so the callbacks below flag the
                        // correct row.
                        playingPosition = position;
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + musicList.get(position).getMusicId()));
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediaPlayer = null;
                    }
                }
                // If creation or preparation threw, mediaPlayer is null here, and then no listeners
                // are attached.
                if (mediaPlayer != null) {
                    // Both callbacks are attached whenever a player exists after the tap,
                    // including the toggle case, and they read playingPosition when they fire.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The flag is taken from the player after start, so the row switches
                            // to the pause icon.
                            mediaPlayer.start();
                            musicList.get(playingPosition).setPlaying(mp.isPlaying());
                            notifyDataSetChanged();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // After playback ends isPlaying is false, so the row's icon returns to
                            // play.
                            musicList.get(playingPosition).setPlaying(mp.isPlaying());
                            notifyDataSetChanged();
                        }
                    });
                }

            }
        });
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets RecyclerView add the row itself
        // while keeping the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false);
        return new MusicViewHolder(view);
    }

    /**
     * Sizes are whole-pixel fractions of screenWidth; for a width of 1080 the album image is
     * 1080/8 = 135 and the play button ends at 1080/14 = 77.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView playButton,menuButton;
        public ImageView albumImage;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_name);

            playButton = itemView.findViewById(R.id.img_play);
            playButton.getLayoutParams().width = screenWidth / 12;
            playButton.getLayoutParams().height = screenWidth / 12;

            albumImage = itemView.findViewById(R.id.img_album);
            albumImage.getLayoutParams().width = screenWidth / 8;
            albumImage.getLayoutParams().height = screenWidth / 8;

            menuButton = itemView.findViewById(R.id.menu_options);
            playButton.getLayoutParams().width = screenWidth/14;
            playButton.getLayoutParams().height = screenWidth/14;
        }
    }

    /**
     * Copies the raw resource id into file, announces it to the media scanner and inserts a
     * MediaStore row for it. It returns false if reading or writing throws, and true once the file
     * has been written.
     */
    public boolean save(int id, File file) {
        InputStream inStream = context.getResources().openRawResource(id);
        byte[] buffer;
        try {
            // The buffer is sized from available() and filled with one read call before the stream
            // is closed.
            buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();

            // mkdirs creates any missing parent folders of saveDirectory before the file is opened
            // for writing.
            if (!(new File(saveDirectory).exists()))
                new File(saveDirectory).mkdirs();

            // try-with-resources closes the stream even when write throws; a path that cannot be
            // opened returns false.
            try (FileOutputStream fos = new FileOutputStream(file.getAbsolutePath())) {
                fos.write(buffer);
                fos.flush();
            } catch (FileNotFoundException e) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        Intent intent;
        // From KitKat on, only this one file is scanned; older versions broadcast
        // ACTION_MEDIA_MOUNTED for the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory()));
        }
        context.sendBroadcast(intent);

        long current = System.currentTimeMillis();
        // The 4 is only an initial capacity; more values are added below.
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        // DATE_ADDED is in seconds, so milliseconds are divided by 1000, for example 1234567 ms
        // gives 1234.
        values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, "laughing sounds");
        // These flags let the system pickers offer the sound as a ringtone, notification or alarm,
        // but not as music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // The content URI is chosen from the path, so files on external storage go to the external
        // audio table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        context.getContentResolver().insert(uri, values);
        Log.e("insert...", "" + file.getAbsolutePath());
        return true;
    }

    /**
     * Sets the system default sound for type (a RingtoneManager TYPE_ constant) to the MediaStore
     * row of audioPath. toneTitle is used only in the toast text.
     */
    public void setAlertTone(String audioPath, int type, String toneTitle) {
        // The MediaStore row is looked up by its DATA column, which save filled with the same
        // absolute path.
        Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(audioPath);
        Cursor cursor = context.getContentResolver().query(mediaUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{audioPath}, null);
        // A found row gives a content URI ending in its _ID; if none is found, a file URI of the
        // path is used instead.
        Uri toneUri = cursor != null && cursor.moveToFirst()
                ? ContentUris.withAppendedId(mediaUri, cursor.getLong(0)) : Uri.fromFile(new File(audioPath));
        if (cursor != null)
            cursor.close();
        RingtoneManager.setActualDefaultRingtoneUri(
                context,
                type,
                toneUri
        );
        // The isDefault result is only logged; the toast is shown whatever it returns.
        boolean isDefault = RingtoneManager.isDefault(toneUri);
        Log.e("Tone Changed", "" + isDefault);
        Toast.makeText(context, "Your " + toneTitle + " Changed Successfully.", Toast.LENGTH_SHORT).show();
    }
}
