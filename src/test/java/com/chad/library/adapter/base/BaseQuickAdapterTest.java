package com.chad.library.adapter.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the community lists rest on: clicks report item positions (the header row not
 * counted), a tap on a registered child view is a child click, and paging asks for one page at a
 * time until loadComplete, starting over with setNewData.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseQuickAdapterTest {
    private RecyclerView rv;
    private final List<String> events = new ArrayList<>();

    private static class RowAdapter extends BaseQuickAdapter<String> {
        RowAdapter(List<String> data) {
            super(android.R.layout.simple_list_item_2, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(android.R.id.text1, item).setText(android.R.id.text2, "more")
                    .addOnClickListener(android.R.id.text2);
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
    }

    @Test
    public void clicksReportItemPositionsBelowTheHeader() {
        RowAdapter adapter = new RowAdapter(new ArrayList<>(Arrays.asList("a", "b", "c")));
        rv.setAdapter(adapter);
        TextView header = new TextView(rv.getContext());
        header.setText("header");
        adapter.addHeaderView(header);
        rv.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                events.add("item " + adapter.getItem(position));
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                events.add("child " + adapter.getItem(position) + " " + (view.getId() == android.R.id.text2));
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                events.add("long " + adapter.getItem(position));
            }
        });
        layout();

        tap(rv.getChildAt(0), header, false);
        tap(rv.getChildAt(2), rv.getChildAt(2).findViewById(android.R.id.text1), false);
        tap(rv.getChildAt(3), rv.getChildAt(3).findViewById(android.R.id.text2), false);
        tap(rv.getChildAt(1), rv.getChildAt(1), true);
        assertEquals(Arrays.asList("item b", "child c true", "long a"), events);
    }

    @Test
    public void loadMoreAsksOncePerPageUntilComplete() {
        RowAdapter adapter = new RowAdapter(page());
        rv.setAdapter(adapter);
        adapter.openLoadMore(10);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                events.add("more");
            }
        });
        layout();
        layout();
        assertEquals(1, events.size());

        adapter.addData(page());
        layout();
        assertEquals(2, events.size());

        adapter.loadComplete();
        layout();
        assertEquals(20, adapter.getItemCount());
        assertEquals(2, events.size());

        adapter.setNewData(page());
        layout();
        assertEquals(11, adapter.getItemCount());
        assertEquals(3, events.size());
    }

    private static List<String> page() {
        List<String> page = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            page.add("row " + i);
        }
        return page;
    }

    /** Lays the list out tall enough to show every row, then runs what the binding posted. */
    private void layout() {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap, or a press held past the long-press timeout, on the middle of a view of a row (the
     * row itself or its direct child).
     */
    private void tap(View row, View view, boolean longPress) {
        float x = row.getLeft() + (view == row ? 0 : view.getLeft()) + view.getWidth() / 2f;
        float y = row.getTop() + (view == row ? 0 : view.getTop()) + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper())
                    .idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        long up = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
    }
}
