/*
 * Checks TextListAdapter with three strings in a RecyclerView of a fixed 480 by 800 size: the rows
 * bind the texts in list order, and a click on a row passes that row's adapter position to the
 * item click listener.
 */
package com.melrivik.android.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrivik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextListAdapterTest {
    @Test
    public void rowsShowTheTextsAndAClickReportsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rcv = new RecyclerView(activity);
        rcv.setLayoutManager(new LinearLayoutManager(activity));
        TextListAdapter adapter = new TextListAdapter(R.layout.item_quick_feedback_layout,
                new ArrayList<>(Arrays.asList("first", "second", "third")));
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((a, view, position) -> clicked.add(position));
        rcv.setAdapter(adapter);
        activity.setContentView(rcv);
        // Measuring and laying out by hand makes the RecyclerView create and bind its rows now;
        // without this, getChildCount would still be zero.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 480, 800);

        assertEquals(3, rcv.getChildCount());
        assertEquals("second", ((TextView) rcv.getChildAt(1).findViewById(R.id.text)).getText().toString());
        rcv.getChildAt(2).performClick();
        // Clicking the third child reports position 2, because positions start at zero.
        assertEquals(Arrays.asList(2), clicked);
    }
}
