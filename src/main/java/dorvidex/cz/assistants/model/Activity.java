package dorvidex.cz.assistants.model;

import com.google.firebase.database.Exclude;

import java.util.Map;

import lombok.Data;

/**
 * <h3>Activity Class</h3>
 * <br>Contains data for members for one event
 * <br> Data structure in firebase:
 * <br></>
 * <code>
 * Activity {
 * "member": {
 *     "id": "...",
 *     "name": "..."
 * },
 * "points": {
 *     "2017": {
 *       "bod_I": 20,
 *       "bod_II": 10,
 *       "bod_III": 10,
 *       "body": 15,
 *       "presence": 15,
 *       "vaha": 0,
 *       "vzorne_vedeni": 10,
 *       "zaloha": 10
 *     },
 *     "2018": {
 *       "bod_I": 25,
 *       "bod_II": 15,
 *       "bod_III": 12,
 *       "body": 12,
 *       "presence": 12,
 *       "vaha": 0,
 *       "vzorne_vedeni": 12,
 *       "zaloha": 12
 *     }}
 * </code>
 *<br>
 * The variable {@link #member} contains a value that also exists in the member's table.
 * <br>Activity is stored to events (Event {} -> activities {} -> activity).
 * For one member over multiple events the same activity can be stored several times.
 */
@Data
public class Activity {
    /** Information about the member - id and name */
    private Member member;
    /** Map: Name of category with points and values*/
    private Map<String, Integer> points;

    /**
     * Sets the member
     * @param member Member
     */
    public void setMember(Member member) {
        this.member = member;
    }

    /**
     * Sets the points
     * @param points Map with events points
     */
    public void setPoints(Map<String, Integer> points) {
        this.points = points;
    }

    /**
     * Gets the member
     * @return member
     */
    public Member getMember() {
        return member;
    }

    /**
     * Gets all points for activity
     * @return Map of points
     */
    public Map<String, Integer> getPoints() {
        return points;
    }

    /**
     * Return sum of activity's points
     * @return Sum of points
     */
    @Exclude
    public Integer getSumOfPoints() {
        // Adds up every category, e.g. bod_I 20 + body 15 = 35. It is excluded so the derived
        // total is not stored in Firebase. It needs a non-null points map with no null values.
        Integer sum = 0;
        for (Integer value : points.values()) {
            sum += value;
        }
        return sum;
    }

    /**
     * Returns value of points of one category
     * @param name Name of the category
     * @return Value of points or zero if category was not found
     */
    public Integer getActivityPoints(String name) {
        // A missing category gives 0 rather than null. A key that is present but mapped to null
        // still returns null.
        if (points.containsKey(name)) {
            return points.get(name);
        } else {
            return 0;
        }
    }

    /**
     * Sets activity's points
     * @param name Name of the category
     * @param value Value of the category
     */
    public void setActivityPoints(String name, Integer value) {
        // Needs points to be set to a modifiable map first.
        points.put(name, value);
    }
}
