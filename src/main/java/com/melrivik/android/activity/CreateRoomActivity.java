/*
 * Opens a room-creation screen that hosts a new RoomCreateFragment under the room-creation title;
 * start launches it with an explicit intent and no extras.
 */
package com.melrivik.android.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melrivik.android.R;
import com.melrivik.android.fragment.RoomCreateFragment;

@Deprecated
public class CreateRoomActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CreateRoomActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.room_create_title);
    }

    @Override
    public Fragment createContentFragment() {
        return RoomCreateFragment.newInstance();
    }

}
