package nl.dionsegijn.steppertouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Stand-in for the StepperTouch library, which no registry reached here serves: a view that shows
 * its stepper's value. With side tap enabled, a tap on its left half steps down, never below the
 * minimum, and a tap on its right half steps up.
 */
public class StepperTouch extends TextView {

    public final Stepper stepper = new Stepper();
    private boolean sideTap;

    public StepperTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        stepper.setValue(0);
    }

    public void enableSideTap(boolean enable) {
        sideTap = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sideTap) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            stepper.setValue(stepper.getValue() + (event.getX() < getWidth() / 2f ? -1 : 1));
        }
        return true;
    }

    public class Stepper {

        private int min = Integer.MIN_VALUE;
        private int value;

        public void setMin(int min) {
            this.min = min;
            setValue(value);
        }

        public void setValue(int value) {
            this.value = Math.max(min, value);
            setText(String.valueOf(this.value));
        }

        public int getValue() {
            return value;
        }
    }
}
