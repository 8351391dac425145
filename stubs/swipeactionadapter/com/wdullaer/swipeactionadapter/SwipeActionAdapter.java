/*
 * Stand-in for the swipeactionadapter library, which no registry here serves: only the members
 * that Periodicos calls. It wraps an adapter, follows horizontal swipes on the list's rows, shows
 * the background layout of the swipe's direction under the row, asks hasActions and, past a
 * quarter of the row's width, calls onSwipe (a far direction past 60%).
 */
package com.wdullaer.swipeactionadapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;

public class SwipeActionAdapter extends BaseAdapter implements View.OnTouchListener {

    public interface SwipeActionListener {
        boolean hasActions(int position, SwipeDirection direction);

        /**
         * This stub never calls shouldDismiss, so a swiped row is never removed, unlike the
         * library, which asks it after a swipe whether the row is dismissed.
         */
        boolean shouldDismiss(int position, SwipeDirection direction);

        void onSwipe(int[] positionList, SwipeDirection[] directionList);
    }

    private BaseAdapter adapter;
    private ListView listView;
    private SwipeActionListener listener;
    private EnumMap<SwipeDirection, Integer> backgrounds = new EnumMap<>(SwipeDirection.class);
    private FrameLayout row;
    private int position;
    private float downX, downY;
    private boolean swiping;

    public SwipeActionAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public SwipeActionAdapter setListView(ListView listView) {
        this.listView = listView;
        listView.setOnTouchListener(this);
        return this;
    }

    public SwipeActionAdapter addBackground(SwipeDirection direction, int layout) {
        backgrounds.put(direction, layout);
        return this;
    }

    public SwipeActionAdapter setSwipeActionListener(SwipeActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    /** Each row sits in a frame, so that a background can be put under it while it slides. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This stub ignores convertView and builds a new frame and a new inner row on every call,
        // unlike the library, which reuses the recycled wrapper and passes its content view to the
        // wrapped adapter.
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.addView(adapter.getView(position, null, frame));
        return frame;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                position = listView.pointToPosition((int) downX, (int) downY);
                row = position == AdapterView.INVALID_POSITION ? null : (FrameLayout) listView.getChildAt(position - listView.getFirstVisiblePosition());
                return false;
            case MotionEvent.ACTION_MOVE:
                if (row == null) return false;
                if (!swiping && Math.abs(dx) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    SwipeDirection direction = dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
                    if (listener == null || !listener.hasActions(position, direction)) {
                        row = null;
                        return false;
                    }
                    swiping = true;
                    if (backgrounds.containsKey(direction)) {
                        row.addView(LayoutInflater.from(v.getContext()).inflate(backgrounds.get(direction), row, false), 0);
                    }
                }
                if (!swiping) return false;
                row.getChildAt(row.getChildCount() - 1).setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) return false;
                swiping = false;
                row.getChildAt(row.getChildCount() - 1).setTranslationX(0);
                while (row.getChildCount() > 1) row.removeViewAt(0);
                float share = Math.abs(dx) / Math.max(1, row.getWidth());
                row = null;
                SwipeDirection direction = dx < 0
                        ? (share > 0.6f ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_NORMAL_LEFT)
                        : (share > 0.6f ? SwipeDirection.DIRECTION_FAR_RIGHT : SwipeDirection.DIRECTION_NORMAL_RIGHT);
                if (event.getActionMasked() == MotionEvent.ACTION_UP && share > 0.25f && listener.hasActions(position, direction)) {
                    listener.onSwipe(new int[]{position}, new SwipeDirection[]{direction});
                }
                return true;
        }
        return false;
    }
}
