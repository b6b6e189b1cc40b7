/*
 * Shows a screen with one text label added at run time to the container2 layout, which the user
 * can drag with a finger. On press, a touch listener records the offset between the finger and the
 * label's left and top margins. On each move it sets the margins so that offset is kept, then
 * redraws the root.
 */
package com.example.morenoe.msdviewmobile.interfaces;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.morenoe.msdviewmobile.R;
import com.example.morenoe.msdviewmobile.activity.DeviceControlActivity;

public class monitors2 extends DeviceControlActivity {
    public HorizontalScrollView container;
    ViewGroup _root;
    private int _xDelta;
    private int _yDelta;
    TextView _view;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gui_monitors2);
        _root = findViewById(R.id.container2);
         /*make the TextView*/
        _view = new TextView(this);
        _view.setText("TextView!!!!!!!!");
        //set the layout parameters of the TextView
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 50);
        // set the layout parameters to the TextView
        _view.setLayoutParams(layoutParams);
        //set ontouch listener to the TextView so it can be dragged
        _view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                // Raw screen coordinates are used because the view's own coordinates shift as it
                // moves.
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)
                                view.getLayoutParams();
                        // With leftMargin 40 and the finger at raw x 100 the offset is 60; a move
                        // to 130 then sets leftMargin to 70, so the label follows the finger
                        // without jumping.
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The cast holds because the label was given RelativeLayout params before
                        // it was added.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = X - _xDelta;
                        layoutParams.topMargin = Y - _yDelta;
                        view.setLayoutParams(layoutParams);
                        break;
                }
                _root.invalidate();
                // Returning true consumes the press, which is needed for the later move events to
                // reach this listener.
                return true;

            }
        });

        /*add view to root view*/
        _root.addView(_view);

    }
}
