/*
 * Builds MusicActivity through its full lifecycle and checks the first screen: the toolbar title,
 * a list of 41 sounds and the first row's name.
 */
package com.daltevo.laughingsounds.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.daltevo.laughingsounds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnTheListOfSounds() {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Laughing Sounds", toolbar.getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The adapter count covers all sounds, but only rows laid out on screen exist as children;
        // getChildAt(0) is the top row.
        assertEquals(41, list.getAdapter().getItemCount());
        TextView firstName = list.getChildAt(0).findViewById(R.id.text_name);
        assertEquals("Baby Laugh1", firstName.getText());
    }
}
