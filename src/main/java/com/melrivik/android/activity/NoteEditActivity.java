package com.melrivik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.melrivik.android.R;
import com.melrivik.android.model.api.LoginBody;

/**
 * Edits a note: the note's text comes in, and the edited text goes back to the fragment that started this screen as
 * its result (request code 1), under the key its onActivityResult reads.
 */
public class NoteEditActivity extends BaseActivity {
    private static final String EXTRA_NOTE = "note";

    private EditText noteInput;

    public static void start(Fragment fragment, String note) {
        Intent intent = new Intent(fragment.requireActivity(), NoteEditActivity.class);
        intent.putExtra(EXTRA_NOTE, note);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);
        noteInput = findViewById(R.id.note_input);
        noteInput.setText(getIntent().getStringExtra(EXTRA_NOTE));
        findViewById(R.id.note_save).setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View view) {
        Tracker.onClick(view);
        Intent data = new Intent();
        data.putExtra(LoginBody.decodeXorString(""), noteInput.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
