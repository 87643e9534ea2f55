/*
 * Draws rows for an event of the kind handled here, where each member has an attendance toggle, a
 * door counter and a bonus counter. The constructor sets the attendance point values from the
 * event's weekday. getView binds a ViewHolder to every row, and the holder's handlers change the
 * member's points only through updatePoints, which shows the new total and notifies the listener.
 * A long press on the name opens a menu to change the bonus, type it in, or remove the member from
 * the event.
 */
package dorvidex.cz.assistants;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

import dorvidex.cz.assistants.components.MultiStateButton;
import dorvidex.cz.assistants.model.Activity;
import dorvidex.cz.assistants.model.Event;

public class ActivityAdapterKolona extends ActivityAdapter {

    public static final String ATTENDANCE = "attendance";
    public static final String DOORS = "doors";
    public static final String BONUS = "bonus";
    private static final String TAG = "dorvidex.cz.assistants.ActivityAdapterKolona";
    private Activity activity;
    /**
     * Each door point is shown as this many units: three presses show "45".
     */
    private int baseDoorTime = 15;
    /**
     * Needed as the base for the dialogs opened from a row.
     */
    private Context parentContext = null;

    public ActivityAdapterKolona(@NonNull Context context, Event event) {
        super(context, event);
        this.parentContext = context;
        Calendar c = Calendar.getInstance();
        // The weekday is read from the event's date, not from today.
        c.setTime(event.getDate());
        // Friday and Saturday get the lowest values, Sunday the middle ones and all other days the
        // highest.
        int i = c.get(Calendar.DAY_OF_WEEK);
        // For example, an event on a Sunday gives PRISEL 2, PRISEL_PRED 3 and TANCI 9.
        switch (i) {
            case Calendar.SATURDAY:
            case Calendar.FRIDAY:
                points.put("PRISEL", 1);
                points.put("PRISEL_PRED", 2);
                points.put("TANCI", 8);
                break;
            case Calendar.SUNDAY:
                points.put("PRISEL", 2);
                points.put("PRISEL_PRED", 3);
                points.put("TANCI", 9);
                break;

            default:
                points.put("PRISEL", 3);
                points.put("PRISEL_PRED", 4);
                points.put("TANCI", 10);
                break;
        }
        // NIC is 0 on every day. The four values stay distinct, which a BiMap requires for the
        // inverse lookup to work.
        points.put("NIC", 0);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Activity activity = activityList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_row_kolona, parent, false);
            holder = new ViewHolder(convertView, activity);
            convertView.setTag(holder);
        } else {
            // A new holder is bound even for a recycled row, so its handlers act on the activity
            // at this position and not on the one the row showed before.
            holder = new ViewHolder(convertView, activity);
        }
        if (activity.getMember() != null) {


            // The stored attendance value is turned back into a state name. On a Friday, a stored
            // 8 selects "TANCI".
            holder.multiStateButton1.setState(
                    points.inverse().get(activity.getActivityPoints(ATTENDANCE))
            );
            // Stores the same attendance value again, which refreshes the total and notifies the
            // listener each time the row is drawn.
            updatePoints(activity.getActivityPoints(ATTENDANCE), activity, ATTENDANCE, holder.countOfPoints);

            holder.name.setText(activity.getMember().getName());
            // Shows the door count multiplied by baseDoorTime, the same way addDoorButton does.
            holder.doorButton.setText(Integer.toString(activity.getActivityPoints(DOORS) * baseDoorTime));
            holder.bonusButton.setText(Integer.toString(activity.getActivityPoints(BONUS)));
            holder.countOfPoints.setText(Integer.toString(activity.getSumOfPoints()));

        } else {
            // A row without a member shows only an error text, and its buttons keep the text they
            // already had.
            holder.name.setText(R.string.error);
        }
        return convertView;
    }

    public class ViewHolder {
        /**
         * Fixed when the holder is bound, so each handler changes the points of this row's
         * activity.
         */
        private final Activity activity;
        @BindView(R.id.attendanceToggleButton1)
        MultiStateButton multiStateButton1;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.point_sum)
        TextView countOfPoints;
        @BindView(R.id.attendaceDoorButton)
        Button doorButton;
        @BindView(R.id.attendaceBonusButton)
        Button bonusButton;


        public ViewHolder(View view, Activity activity) {
            ButterKnife.bind(this, view);
            this.activity = activity;
        }

        @OnClick(R.id.attendanceToggleButton1)
        public void toggleAttendance(MultiStateButton multiStateButton1) {
            // getNextState must return one of the names put into points, because a missing name
            // gives null and unboxing it to int throws. For example, on a Sunday a next state of
            // "TANCI" stores 9 under ATTENDANCE.
            int points = ActivityAdapterKolona.this.points.get(multiStateButton1.getNextState());
            ActivityAdapterKolona.this.updatePoints(points, activity, ATTENDANCE, countOfPoints);
        }

        @OnClick(R.id.attendaceDoorButton)
        public void addDoorButton(Button b) {
            // Adds one to the stored door count. Going from 2 to 3, the count is stored as 3 and
            // the button shows 45.
            int doorPoints = this.activity.getActivityPoints(DOORS) + 1;
            ActivityAdapterKolona.this.updatePoints(doorPoints, activity, DOORS, countOfPoints);
            b.setText(Integer.toString(doorPoints * baseDoorTime));
        }

        @OnClick(R.id.attendaceBonusButton)
        public void addBonusButton(Button b) {
            int bonusPoints = this.activity.getActivityPoints(BONUS) + 1;
            ActivityAdapterKolona.this.updatePoints(bonusPoints, activity, BONUS, countOfPoints);
            b.setText(Integer.toString(bonusPoints));
        }

        @OnLongClick(R.id.attendaceBonusButton)
        public boolean clearBonusButton(Button b) {
            int bonusPoints = 0;
            ActivityAdapterKolona.this.updatePoints(bonusPoints, activity, BONUS, countOfPoints);
            b.setText(Integer.toString(bonusPoints));
            return true;
        }

        @OnLongClick(R.id.attendaceDoorButton)
        public boolean clearDoorButton(Button b) {
            int doorPoints = 0;
            ActivityAdapterKolona.this.updatePoints(doorPoints, activity, DOORS, countOfPoints);
            // Zero doors shows 0, the same value that 0 times baseDoorTime would give.
            b.setText(Integer.toString(doorPoints));
            return true;
        }

        @OnLongClick(R.id.name)
        public boolean openSpecialChoose(TextView name) {
            // The dialog title is the member's name. The positions of the items in activity_menu
            // decide which case below runs.
            new MaterialDialog.Builder(ActivityAdapterKolona.this.parentContext)
                    .title(name.getText())
                    .items(R.array.activity_menu)

                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            int bonusPoints = activity.getActivityPoints(BONUS);
                            switch (which) {
                                case 0://inc
                                    bonusPoints++;
                                    ActivityAdapterKolona.this.updatePoints(bonusPoints, activity, BONUS, countOfPoints);
                                    break;
                                case 1://dec
                                    // There is no lower limit, so the bonus can go below zero.
                                    bonusPoints--;
                                    ActivityAdapterKolona.this.updatePoints(bonusPoints, activity, BONUS, countOfPoints);
                                    break;
                                case 2://remove
                                    // Removes the member from the event and from the full list,
                                    // then reports a total of 0.
                                    removeFromEvent(activity);
                                    break;
                                case 3://chose
                                    new MaterialDialog.Builder(ActivityAdapterKolona.this.parentContext)
                                            .content(R.string.bonus_points)
                                            .inputType(InputType.TYPE_CLASS_NUMBER)
                                            .input("nějaké číslo", Integer.toString(bonusPoints), false, new MaterialDialog.InputCallback() {
                                                @Override
                                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                                    // OK is off while the field is empty; parseInt still
                                                    // throws on a value outside the int range.
                                                    int newPoints = Integer.parseInt(input.toString());
                                                    ActivityAdapterKolona.this.updatePoints(newPoints, activity, BONUS, countOfPoints);
                                                }
                                            }).show();
                                    break;
                            }
                        }
                    })
                    .show();
            return true;
        }
    }
}
