/*
 * Keeps one Data object per year string, each holding Firebase references to
 * groups/1/events/<year> and groups/1/members. Activities read through these references, turn
 * snapshots into model objects with getEvent and getMember, and write back with updateEvent,
 * updateMember and updateMemberPoints. The static selectedYear decides which cached instance the
 * no-argument getInstance returns and which year updateMemberPoints writes under. setDefault only
 * affects later calls, because each instance fixes its references when it is built.
 */
package dorvidex.cz.assistants;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import dorvidex.cz.assistants.model.Event;
import dorvidex.cz.assistants.model.Member;

public class Data {


    public static final String SUM_POINTS = "sumOfPoints";
    public static final String GROUPS = "groups";
    public static final String MEMBERS = "members";
    public static final String NAME = "name";
    public static final String POINTS = "points";
    public static final String EVENTS = "events";
    public static final String ACTIVITIES = "activities";

    private static final String TAG = Data.class.getName();
    /**
     * Year string to instance, created on first use in getInstance.
     */
    private static Map<String, Data> instance;
    private FirebaseDatabase database;

    private DatabaseReference eventsRef;
    private DatabaseReference membersRef;

    /**
     * Read by getInstance() and by updateMemberPoints, so changing it moves both reads and point
     * writes to another year.
     */
    private static String selectedYear = "2020";

    private Calendar cal;
    private DateFormat df;
    private int selectedGroup = 1;

    private Data(String year) {
        cal = Calendar.getInstance();
        // Parses the yyyy-MM-dd event keys in getEvent, e.g. "2020-03-15".
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        database = FirebaseDatabase.getInstance();
        // With year "2020" and group 1 this is groups/1/events/2020; the members path does not
        // depend on the year.
        eventsRef = database.getReference(GROUPS + "/" + selectedGroup + "/" + EVENTS + "/" + year);
        membersRef = database.getReference(GROUPS + "/" + selectedGroup + "/" + MEMBERS);
    }


    public static Data getInstance(){
        return getInstance(selectedYear);
    }

    /**
     * Repeated calls with the same year return the same object, e.g. getInstance("2020") twice
     * gives one shared instance.
     */
    public static Data getInstance(String year){
        if(instance == null){
            instance = new HashMap<>();
        }
        if (!instance.containsKey(year)) {
            instance.put(year, new Data(year));
        }
        return instance.get(year);
    }

    public static void setDefault(String defaultYear){
        selectedYear = defaultYear;
    }

    public static String getSelectedYear() {
        return selectedYear;
    }

    public void updateEvent(Event event){
        cal.setTime(event.getDate());
        // Events are keyed by their date string, so there is one event per day and setValue
        // replaces that day's whole node.
        eventsRef.child(event.getDateString()).setValue(event);
    }

    public Event getEvent(DataSnapshot dataSnapshot){
        // Firebase returns null for a node without data, and callers treat a null event as "no
        // event on this day".
        Event event = dataSnapshot.getValue(Event.class);
        if(event != null) {
            try {
                // The date comes from the node key, not the stored fields; if parsing fails, the
                // error is logged and the event is returned without this date set.
                event.setDate(df.parse(dataSnapshot.getKey()));
            } catch (ParseException ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
        return event;
    }

    public void updateMember(Member member){
        // The member's id is the child key, and the whole member node is replaced.
        membersRef.child(member.getId()).setValue(member);
    }
    public Member getMember(DataSnapshot dataSnapshot){
        Member m = dataSnapshot.getValue(Member.class);
        // The id is not read from the stored value; it is taken from the snapshot key.
        m.setId(dataSnapshot.getKey());
        Log.i(TAG, m.toString());
        return m;
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    public void setDatabase(FirebaseDatabase database) {
        this.database = database;
    }

    public DatabaseReference getEventsRef() {
        return eventsRef;
    }

    public void setEventsRef(DatabaseReference eventsRef) {
        this.eventsRef = eventsRef;
    }

    public DatabaseReference getMembersRef() {
        return membersRef;
    }

    public void setMembersRef(DatabaseReference membersRef) {
        this.membersRef = membersRef;
    }

    /**
     * Writes {type, sumOfPoints} to members/<memberId>/sumOfPoints/<static selectedYear>/<event
     * date string>. Each date has one slot, so a later write replaces the earlier one.
     */
    public void updateMemberPoints(String memberId, Event event, Integer sum) {
        Map<String,Object> data = new HashMap<>();
        // The type is stored by enum name, e.g. "LEKCE".
        data.put("type", event.getType().name());
        data.put(SUM_POINTS, sum);
        membersRef.child(memberId).child(SUM_POINTS).child(selectedYear).child(event.getDateString()).setValue(data);
    }
}
