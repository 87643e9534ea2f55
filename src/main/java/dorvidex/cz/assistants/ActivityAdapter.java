/*
 * Shows an event's activities as list rows and passes point changes back to the screen that owns
 * the list. Subclasses fill the shared points map with state names and their values, draw the
 * rows, and call updatePoints or removeFromEvent from row controls. Each of those calls updates
 * the model and then tells the listener the member's new total. filter rebuilds the shown list
 * from the full copy taken at construction, so the list it clears is the one returned by
 * event.getActivities().
 */
package dorvidex.cz.assistants;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dorvidex.cz.assistants.model.Activity;
import dorvidex.cz.assistants.model.Event;

public class ActivityAdapter extends ArrayAdapter<Activity> {

    private static final String TAG = "dorvidex.cz.assistants.ActivityAdapter";
    protected Event event;
    protected List<Activity> activityList;
    /**
     * Full list taken when the adapter is built; filter reads from it and removeFromEvent keeps it
     * in step.
     */
    protected List<Activity> activityListOriginal;
    /**
     * Maps a button state name to its point value; the inverse view turns a stored value back into
     * a state name.
     */
    protected BiMap<String, Integer> points = HashBiMap.create();
    private onActivityChangedListener onActivityChangedListener;

    public ActivityAdapter(@NonNull Context context, Event event) {
        // The array given to the superclass is not what rows are drawn from, because getCount and
        // the subclasses' getView read activityList.
        super(context, 0, event.getActivities().toArray(new Activity[event.getActivities().size()]));
        this.event = event;
        this.activityList = event.getActivities();
        activityListOriginal = new ArrayList<>(activityList.size());
        activityListOriginal.addAll(activityList);
    }

    public void setOnActivityChangedListener(ActivityAdapter.onActivityChangedListener onActivityChangedListener) {
        this.onActivityChangedListener = onActivityChangedListener;
    }

    /**
     * Stores the value under the key, shows the new total in tw, then reports it. The listener
     * must already be set, because it is called with no null check.
     */
    protected void updatePoints(int points, Activity activity, String key, TextView tw) {
        activity.setActivityPoints(key, points);
        tw.setText(Integer.toString(activity.getSumOfPoints()));
        onActivityChangedListener.onActivityChanged(event, activity.getMember().getId(), activity.getSumOfPoints());
    }

    protected void removeFromEvent(Activity activity) {
        event.removeActivity(activity);
        // Also removed from the full copy, so a later filter does not bring the removed activity
        // back.
        activityListOriginal.remove(activity);
        notifyDataSetChanged();
        // Reports a total of 0 for the removed member.
        onActivityChangedListener.onActivityChanged(event, activity.getMember().getId(), 0);
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public int getCount() {
        return activityList.size();
    }

    @Override
    public void clear() {
        // getCount reads activityList, so add must be called before the list is drawn again.
        this.event = null;
        this.activityList = null;
    }

    public void add(Event event) {
        this.event = event;
        this.activityList = event.getActivities();
    }


    // Filters the shown activities by member name
    public void filter(String charText) {
        // Both the query and each member name are lower-cased with the default locale, so matching
        // ignores case: "ann" matches "Hanna".
        charText = charText.toLowerCase(Locale.getDefault());
        activityList.clear();
        // An empty query restores every activity from the full copy.
        if (charText.length() == 0) {
            activityList.addAll(activityListOriginal);
        } else {
            for (Activity activity : activityListOriginal) {
                if (activity.getMember().getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    activityList.add(activity);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Callback for changed activity points
     */
    public interface onActivityChangedListener {
        void onActivityChanged(Event event, String memberId, Integer sumOfPoints);
    }

}
