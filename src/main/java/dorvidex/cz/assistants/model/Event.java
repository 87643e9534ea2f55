package dorvidex.cz.assistants.model;

import com.google.firebase.database.Exclude;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.Data;

/**
 * <h3>Event Class</h3>
 * Event contains
 * <br>
 * @see #date Date of event
 * @see #type Type of event contained in enum {@link EventType}
 * @see #category Category of active category contains eg active activity
 * @see #activities Activities contains data about points for one or more members.
 */
@Data
public class Event {
    /** Date of event */
    private Date date;
    /** Type of event {@link EventType} */
    private EventType type;
    /** Category of event. Contains points' categories. */
    private String category;
    /** Activity */
    private List<Activity> activities = new ArrayList<>();

    /**
     * Sets members activities to one event
     * @param activities All activities
     */
    public void setActivities(List<Activity> activities) {
        // Replaces the list. The field starts as an empty ArrayList, so it is only null if null is
        // passed in here.
        this.activities = activities;
    }

    /**
     * Sets event category
     * @param category Category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Sets event date
     * @param date Date
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Sets event type
     * @param type Type
     */
    public void setType(EventType type) {
        this.type = type;
    }

    /**
     * Gets the event's type
     * @return type of event
     */
    public EventType getType() {
        return type;
    }

    /**
     * Get all activity for event
     * @return List of {@link Activity}
     */
    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * Get date of event
     * @return Date
     */
    @Exclude
    public Date getDate() {
        return date;
    }

    /**
     * Get date of event
     * @return Date in string with formatting "yyyy-MM-dd"
     */
    @Exclude
    public String getDateString() {
        // The fixed locale keeps the output in the yyyy-MM-dd form whatever the device locale is,
        // e.g. 2018-03-05. The default time zone decides which day is shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        return sdf.format(date);
    }

    /**
     * Get's category of event
     * @return Category of event.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Gets All members of event
     * @return List of all members of an event in an {@link ArrayList}
     */
    @Exclude
    public ArrayList<Member> getMembersOfEvent() {
        // One entry per activity, in list order. A member with two activities appears twice.
        ArrayList<Member> members = new ArrayList<>();
        for (Activity activity: getActivities()) {
            members.add(activity.getMember());
        }
        return members;
    }

    /**
     * Get's the day of event. Day has number presentation e.g. sunday = 1, friday = 6
     * @return Day of event
     */
    @Exclude
    public int getDayOfEvent() {
        // DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday, in the default time zone. Needs a
        // non-null date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate());
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Remove activity with member from event
     * @param activityToRemove Activity to remove
     */
    @Exclude
    public void removeActivity(Activity activityToRemove) {
        // List.remove uses equals, which @Data bases on member and points. Only the first equal
        // activity is removed.
        getActivities().remove(activityToRemove);
    }
}
