/*
 * Compound view that inflates a layout holding a two-tab switch, a label, a bar chart and a line
 * chart, and shows one chart at a time. The caller draws data with setBarChart or setLineData and
 * a list of ChartModel values. Each call hides the other chart, reapplies all styling, rebuilds
 * the data set and redraws. Both setters share configureAxis for the value axis and use the label
 * read from XML. Switching tabs draws nothing by itself: onTabSelected only tells the
 * OnChartUpdatedListener whether the 30-day tab is chosen, so new points appear only when fresh
 * data is passed back in.
 */
package com.melrivik.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.melrivik.android.App;
import com.melrivik.android.R;
import com.melrivik.android.model.ChartModel;
import com.melrivik.android.model.api.CreateRoomBody;
import com.melrivik.android.model.user.AvatarModel;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends FrameLayout implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    LineChart lineChart;
    private BarChart barChart;
    /**
     * Text from the chartLabel XML attribute; stays null when the view is built in code, which
     * leaves the label TextView blank and the bar data set unnamed.
     */
    private String label;
    /**
     * Optional; tab changes are silently ignored while it is null.
     */
    private OnChartUpdatedListener listener;

    public ChartView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Returns this so the call can be chained after construction or lookup.
     */
    public ChartView setListener(OnChartUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    private void initView(Context context, AttributeSet attr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated children directly to this FrameLayout, so the findViewById calls
        // below resolve against them.
        inflater.inflate(R.layout.widget_chart_view_layout, this, true);

        if (attr != null) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.ChartView);
            label = a.getString(R.styleable.ChartView_chartLabel);
            a.recycle();
        }

        tabLayout = findViewById(R.id.switch_section);
        // Tab order matters: position 0 is the 7-day range and position 1 the 30-day range, which
        // isThirtyDaySelected and onTabSelected rely on.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.statistic_recent_7day));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.statistic_recent_30day));
        // Registered after the tabs are added, so the automatic selection of the first tab during
        // setup fires no callback.
        tabLayout.addOnTabSelectedListener(this);
        TextView tvLabel = findViewById(R.id.label);
        tvLabel.setText(label);

        barChart = findViewById(R.id.bar_chart);
        lineChart = findViewById(R.id.line_chart);
    }

    /**
     * Scales a value axis from zero to the largest value rounded up to a multiple of five, with
     * six evenly spaced labels; for a maximum of 23 the top is ceil(4.6)*5 = 25 and labels fall at
     * 0, 5, 10, 15, 20, 25.
     */
    private void configureAxis(AxisBase axis, List<ChartModel> data) {
        // Starts at 0, so negative values never lower the maximum and an empty list gives an axis
        // maximum of 0.
        int max = 0;
        for (ChartModel entry : data) {
            max = Math.max(entry.value, max);
        }

        // Forcing exactly six labels on a range that is a multiple of five keeps every tick a
        // whole number.
        axis.setLabelCount(6, true);
        axis.setAxisMinimum(0);
        axis.setAxisMaximum((float) (Math.ceil(max / 5d) * 5));
        axis.setValueFormatter(new IntegerAxisFormatter(this));
    }

    //将row值转换成chart的BarChart数据
    public void setBarChart(List<ChartModel> data) {
        // Does nothing if either chart is missing from the inflated layout, since both are toggled
        // below.
        if (barChart == null || lineChart == null) return;
        lineChart.setVisibility(GONE);
        barChart.setVisibility(VISIBLE);

        barChart.getDescription().setEnabled(false);
        barChart.setMaxVisibleValueCount(60);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleEnabled(false);
        // Scaling, dragging and double-tap zoom are all off, so the chart stays fixed at the full
        // range.
        barChart.setDragEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // The formatter receives the same list, so x positions here must match list indices.
        xAxis.setValueFormatter(new DayValueFormatter(this, data));

        barChart.getAxisRight().setEnabled(false);

        configureAxis(barChart.getAxisLeft(), data);
        barChart.getAxisLeft().setDrawGridLines(true);
        barChart.animateY(0);

        Legend l = barChart.getLegend();
        l.setEnabled(false);

        // Each entry's x is its list index (0, 1, 2, ...), not a date; axis labels come from the
        // formatter above.
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ChartModel value = data.get(i);
            values.add(new BarEntry(i, value.value));
        }

        BarDataSet dataSet = new BarDataSet(values, label);
        int colorStart = Color.parseColor(CreateRoomBody.decodeXorString(""));
        int colorEnd = Color.parseColor(AvatarModel.decodeString(""));
        dataSet.setGradientColor(colorStart, colorEnd);
        dataSet.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        BarData barData = new BarData(dataSets);
        // Taps do not highlight bars.
        barData.setHighlightEnabled(false);
        barChart.setData(barData);
        // Keeps the first and last bar fully inside the x range instead of cutting them at the
        // edges.
        barChart.setFitBars(true);

        barChart.invalidate();
    }

    //将row值转换成chart线性数据
    public void setLineData(List<ChartModel> data) {
        // Same guard as the bar chart: both charts must exist because both are toggled.
        if (lineChart == null || barChart == null) return;
        barChart.setVisibility(GONE);
        lineChart.setVisibility(VISIBLE);

        lineChart.setBackgroundColor(Color.WHITE);
        lineChart.getDescription().setEnabled(false);
        // With touch off, the line chart cannot be highlighted, dragged or zoomed.
        lineChart.setTouchEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setValueFormatter(new DayLabelFormatter(this, data));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = lineChart.getAxisLeft();
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        configureAxis(leftAxis, data);

        lineChart.animateX(0);

        // Same index-as-x mapping as the bar chart.
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ChartModel value = data.get(i);
            values.add(new Entry(i, value.value));
        }
        // A null label, with legend form NONE below, leaves this set without a legend entry.
        LineDataSet set = new LineDataSet(values, null);

        set.setForm(Legend.LegendForm.NONE);
        set.setDrawValues(false);
        set.setDrawIcons(false);
        set.setColor(ContextCompat.getColor(App.getContext(), R.color.line_chart_stroke_color));
        set.setCircleColor(ContextCompat.getColor(App.getContext(), R.color.line_chart_stroke_color));
        set.setLineWidth(1f);
        set.setCircleRadius(1f);
        set.setDrawCircleHole(false);
        set.setValueTextSize(9f);
        set.enableDashedHighlightLine(10f, 5f, 0f);
        set.setDrawFilled(true);

        // The filled area uses the drawable set below; ChartFillFormatter receives this view and
        // supplies where the fill ends.
        set.setFillFormatter(new ChartFillFormatter(this));

        set.setFillDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.bg_shape_line_chart_background));

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set); // add the datasets
        LineData lineData = new LineData(dataSets);

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * True only when the second tab is selected; false before tabLayout exists.
     */
    public boolean isThirtyDaySelected() {
        return tabLayout != null && tabLayout.getSelectedTabPosition() == 1;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 reports false and position 1 reports true as the 30-day flag; any other
        // position, or a null listener, does nothing.
        int position = tab.getPosition();
        if (position == 0 && listener != null) {
            listener.onChartUpdated(ChartView.this, false);
        } else if (position == 1 && listener != null) {
            listener.onChartUpdated(ChartView.this, true);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
