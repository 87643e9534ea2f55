/*
 * Draws rows for an event of the kind handled here, where each member has two attendance toggles,
 * stored under separate keys, and a bonus that is changed from a long-press menu. The points map
 * has only three states, NIC, PRISEL and TANCI, with fixed values that do not depend on the day.
 * Rows are reused without a holder: each call to getView looks up the views again and replaces
 * their listeners, so the listeners always act on the activity at that position. Every change goes
 * through updatePoints, which adds up the total, shows it in the row and notifies the listener.
 */
package dorvidex.cz.assistants;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import dorvidex.cz.assistants.components.MultiStateButton;
import dorvidex.cz.assistants.model.Activity;
import dorvidex.cz.assistants.model.Event;

public class ActivityAdapterLekce extends ActivityAdapter {

    public static final String ATTENDANCE_1 = "attendance_1";
    public static final String ATTENDANCE_2 = "attendance_2";
    private static final String TAG = "dorvidex.cz.assistants.ActivityAdapterLekce";
    private final Context parentContext;

    public ActivityAdapterLekce(@NonNull Context context, Event event) {
        super(context, event);
        this.parentContext = context;
        // Toggle states must be among these three names, because any other name makes the lookup
        // in the click handlers return null.
        points.put("PRISEL", 1);
        points.put("TANCI", 3);
        points.put("NIC", 0);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A row is inflated only when there is none to reuse; a reused row gets all its listeners
        // replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_row, parent, false);
        }

        // The anonymous listeners below capture this local, so each listener works on the activity
        // of the row as it was last drawn.
        Activity activity = activityList.get(position);
        final TextView tw = convertView.findViewById(R.id.point_sum);
        final MultiStateButton multiStateButton1 = convertView.findViewById(R.id.attendanceToggleButton1);
        multiStateButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next state is looked up and its value is stored under the first key: "TANCI"
                // stores 3 in ATTENDANCE_1.
                int points = ActivityAdapterLekce.this.points.get(multiStateButton1.getNextState());
                ActivityAdapterLekce.this.updatePoints(points, activity, ATTENDANCE_1, tw);
            }
        });

        final MultiStateButton multiStateButton2 = convertView.findViewById(R.id.attendanceToggleButton2);
        multiStateButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first toggle, but the value is stored under ATTENDANCE_2, so the
                // member's total counts both toggles.
                int points = ActivityAdapterLekce.this.points.get(multiStateButton2.getNextState());
                ActivityAdapterLekce.this.updatePoints(points, activity, ATTENDANCE_2, tw);
            }
        });
        final TextView name = convertView.findViewById(R.id.name);
        // A row without a member gets the toggle listeners but no menu, and its toggle states and
        // total are left unchanged.
        if (activity.getMember() != null) {
            name.setText(activity.getMember().getName());

            name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MaterialDialog.Builder(parentContext)
                            .title(name.getText())
                            .items(R.array.activity_menu)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // Uses the literal key "bonus", the same string as
                                    // ActivityAdapterKolona.BONUS.
                                    int bonusPoints = activity.getActivityPoints("bonus");
                                    switch (which) {
                                        case 0://inc
                                            bonusPoints++;
                                            ActivityAdapterLekce.this.updatePoints(bonusPoints, activity, "bonus", tw);
                                            break;
                                        case 1://dec
                                            bonusPoints--;
                                            // There is no lower limit here either, so the bonus
                                            // can become negative.
                                            ActivityAdapterLekce.this.updatePoints(bonusPoints, activity, "bonus", tw);
                                            break;
                                        case 2://remove
                                            removeFromEvent(activity);
                                            break;
                                        case 3://chose
                                            new MaterialDialog.Builder(parentContext)
                                                    .content(R.string.bonus_points)
                                                    .inputType(InputType.TYPE_CLASS_NUMBER)
                                                    .input("nějaké číslo", Integer.toString(bonusPoints), false, new MaterialDialog.InputCallback() {
                                                        @Override
                                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                                            // OK is off while the field is empty; parseInt still
                                                            // throws on a value outside the int range.
                                                            int newPoints = Integer.parseInt(input.toString());
                                                            // updatePoints is not declared in the callback
                                                            // class, so this call goes to the enclosing adapter,
                                                            // the same as the qualified calls above.
                                                            updatePoints(newPoints, activity, "bonus", tw);
                                                        }
                                                    }).show();
                                            break;
                                    }
                                }
                            })
                            .show();
                    return true;
                }

            });
            // The stored value of each toggle is turned back into a state name, so 1 shows
            // "PRISEL".
            multiStateButton1.setState(
                    points.inverse().get(activity.getActivityPoints(ATTENDANCE_1))
            );

            multiStateButton2.setState(
                    points.inverse().get(activity.getActivityPoints(ATTENDANCE_2))
            );
            // Sets the total directly, because drawing a row here does not go through
            // updatePoints.
            tw.setText(Integer.toString(activity.getSumOfPoints()));
        } else {
            name.setText(R.string.error);
        }
        return convertView;
    }

}
