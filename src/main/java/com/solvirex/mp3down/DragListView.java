package com.solvirex.mp3down;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list whose rows are moved by dragging: a touch that goes down on one row and up on another
 * reports both positions to the DropListener, which reorders the data.
 */
class DragListView extends ListView {

    interface DropListener {
        void onDrop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragFrom = position;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((dropListener != null) && (dragFrom != INVALID_POSITION) && (position != INVALID_POSITION) && (position != dragFrom)) {
                dropListener.onDrop(dragFrom, position);
            }
            dragFrom = INVALID_POSITION;
        }
        return super.onTouchEvent(event);
    }
}
