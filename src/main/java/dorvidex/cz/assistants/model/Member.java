/*
 * Holds one member's identity, contact details and point data, with equality and hashing based on
 * the id alone. A year's total comes from walking the nested sumOfPoints map from year to event
 * name to that event's fields, adding each event's stored total. It can keep only events whose
 * stored type matches the given event type. A missing map or year gives zero.
 */
package dorvidex.cz.assistants.model;

import java.io.Serializable;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(of = "id")
public class Member implements Serializable {

    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    private String id;
    private String name;
    private int sex;
    private String phoneNumber;
    private Map<String, Map<String, String>> data;
    private Map<String, Integer> points;
    /**
     * Keyed by year, then event name; each inner map needs a "type" entry and a numeric
     * "sumOfPoints" entry for the year totals to work.
     */
    private Map<String, Map<String, Map<String, Object>>> sumOfPoints;

    public void setData(Map<String, Map<String, String>> data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPoints(Map<String, Integer> points) {
        this.points = points;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSumOfPoints(Map<String, Map<String, Map<String, Object>>> sumOfPoints) {
        this.sumOfPoints = sumOfPoints;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Map<String, Map<String, String>> getData() {
        return data;
    }

    public Map<String, Integer> getPoints() {
        return points;
    }

    public Map<String, Map<String, Map<String, Object>>> getSumOfPoints() {
        return sumOfPoints;
    }

    /**
     * Returns sum of points in a chosen year
     */
    public Integer getSumOfPoints(String year){
        return getSumOfPoints(year,null);
    }

    /**
     * Returns sum of points in a chosen year
     * @param year selected year
     * @param eventType type of events to count, or null for all events
     * @return sum of point in year
     */
    public Integer getSumOfPoints(String year, EventType eventType){
        Map<String, Map<String, Object>> sumOfPoints;
        // A null map or an unknown year returns 0 instead of failing.
        if (this.sumOfPoints != null) {
            sumOfPoints = this.sumOfPoints.get(year);
            if (sumOfPoints == null) {
                return 0;
            }
        } else {
            return 0;
        }


        Integer points = 0;

        for (String eventName : sumOfPoints.keySet()) {

            Map<String,Object> sumOfPoint = sumOfPoints.get(eventName);

            if (eventType != null) {
                // The stored type is compared as text with the enum name, so "KOLONA" counts only
                // when eventType is KOLONA.
                if (sumOfPoint.get("type").toString().equals(eventType.toString())) {
                    // The cast requires the stored total to be a Long; intValue then narrows it
                    // for the Integer sum.
                    Long previousPointSum = (Long) sumOfPoint.get("sumOfPoints");
                    points += previousPointSum.intValue();
                }
            } else {
                Long previousPointSum = (Long) sumOfPoint.get("sumOfPoints");
                points += previousPointSum.intValue();
            }
        }

        return points;
    }

}
