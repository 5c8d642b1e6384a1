/*
 * Checks that QuestionnaireOptionAdapter colours a selected option's text differently from an
 * unselected one. Two options go into a RecyclerView inside a plain Activity, and only the second
 * is selected. The view is measured and laid out by hand at 480×800, so both rows are bound before
 * their TextViews are read.
 */
package com.melrivik.android.newpackge.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrivik.android.R;
import com.melrivik.android.newpackge.entity.QuestionnaireOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireOptionAdapterTest {

    @Test
    public void theSelectedOptionStandsOutFromTheOthers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<QuestionnaireOption> options = new ArrayList<>();
        for (String text : new String[]{"Daily", "Weekly"}) {
            QuestionnaireOption option = new QuestionnaireOption();
            option.text = text;
            options.add(option);
        }
        // Only Weekly is selected, so row 0 must use text_label_normal and row 1 must use
        // turquoise.
        options.get(1).selected = true;
        RecyclerView rcv = new RecyclerView(activity);
        rcv.setLayoutManager(new LinearLayoutManager(activity));
        rcv.setAdapter(new QuestionnaireOptionAdapter(R.layout.item_questionnaire_option, options));
        activity.setContentView(rcv);
        // Without this measure and layout the RecyclerView has no child views yet, and getChildAt
        // would return null.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 480, 800);

        TextView plain = rcv.getChildAt(0).findViewById(R.id.btn);
        TextView selected = rcv.getChildAt(1).findViewById(R.id.btn);
        assertEquals("Weekly", selected.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.text_label_normal), plain.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.turquoise), selected.getCurrentTextColor());
    }
}
