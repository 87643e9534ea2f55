package dorvidex.cz.assistants.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.Log;

import java.util.Arrays;

import dorvidex.cz.assistants.R;

/**
 * Image button that cycles through named states. A state index picks both a name from states and a
 * drawable name from imagesSource, so the two arrays must line up by index.
 */
public class MultiStateButton extends AppCompatImageButton {

    private static final String TAG = MultiStateButton.class.getCanonicalName();

    private int state = 0;

    private CharSequence[] states;
    private CharSequence[] imagesSource;

    public MultiStateButton(Context context) {
        super(context);
    }

    public MultiStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.d(TAG, "Multi state button created");
        // The TypedArray must be recycled after reading, hence the finally block.
        TypedArray buttonAttributes = context.obtainStyledAttributes(attrs, R.styleable.MultiStateButton, 0, 0);
        try {
            this.states = buttonAttributes.getTextArray(R.styleable.MultiStateButton_states);
            this.imagesSource = buttonAttributes.getTextArray(R.styleable.MultiStateButton_imagesSource);
            this.state =  buttonAttributes.getInt(R.styleable.MultiStateButton_state,0);
        } finally {
            buttonAttributes.recycle();
        }
        // Shows the drawable for the initial state. Only this constructor reads the arrays; the
        // other constructors leave them unset.
        this.setState(state);

    }

    public MultiStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this method to perform a click on this button. All listeners will be notified.
     * Moves the button to its next state.
     *
     * @return Always true
     */
    @Override
    public boolean performClick() {
        super.performClick();
        // Wraps to the first state after the last. With 3 states: 0 -> 1 -> 2 -> 0.
        this.setState((state+1)%states.length);
        return true;
    }

    private void redrawState() {
        // The drawable is looked up by name at runtime, so each imagesSource entry must be the
        // name of a drawable resource in this package.
        this.setImageResource(getResources().getIdentifier(imagesSource[this.state].toString(), "drawable", getContext().getPackageName()));
    }

    /**
     * Sets the current state of the image
     * @param state State number
     */
    public void setState(int state) {
        Log.d(TAG, "Set state:" + state);
        // No range check here; the index must be valid for imagesSource, or redrawState throws.
        this.state = state;
        this.redrawState();
    }

    /**
     * Sets the current state of the image
     * @param stateName Name of the state
     */
    public void setState(String stateName) {
        Log.d(TAG, "Set state:" + stateName);
        // indexOf compares with the String's equals, so the name must match an entry exactly; an
        // unknown name gives -1.
        this.state = Arrays.asList(states).indexOf(stateName);
        this.redrawState();
    }

    /**
     * Returns the current state of the image
     * @return State number
     */

    public int getState() {
        return state;
    }

    /**
     * Returns the current state of the image
     * @return Name of the state
     */
    public String getActualState() {
        return this.states[this.state].toString();
    }

    /**
     * Returns the next state
     * @return Name of the state
     */
    public String getNextState() {
        return this.states[(this.state + 1) % this.states.length].toString();
    }

}
