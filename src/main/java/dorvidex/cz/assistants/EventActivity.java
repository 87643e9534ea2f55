/*
 * Shows one day's event as a list of member activities, lets the user pick another day and add
 * members to that event. loadEvent listens on the chosen day's node under the default-year Data
 * instance; each snapshot becomes an Event and either gets a new adapter for its type or replaces
 * the existing adapter's contents. Added members come back from MembersActivity into
 * onActivityResult, which appends an Activity with starting points for each of them and writes the
 * whole event. That write returns through the listener and refreshes the list. Edits made in an
 * adapter go through getOnActivityChangedListener, which saves the event and the member's point
 * total.
 */
package dorvidex.cz.assistants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import dorvidex.cz.assistants.model.Activity;
import dorvidex.cz.assistants.model.Event;
import dorvidex.cz.assistants.model.EventType;
import dorvidex.cz.assistants.model.Member;

public class EventActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = EventActivity.class.getName();

    private Context context;

    private Event event;
    private Member member;
    private ListView listView;

    private String selectedYear = "2017";

    /**
     * The day being shown; it starts as today and is replaced in onDateSet.
     */
    private Date chosenDate;

    private Query eventRef;
    private ValueEventListener eventListener;

    /**
     * Czech locale for the title, which shows the day, the full month name and the year.
     */
    private Locale loc = new Locale("cs", "CZ");
    /**
     * Formats chosenDate into the event key, e.g. "2020-03-15".
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
    DateFormat displayDate = new SimpleDateFormat("d. MMMM yyyy", loc);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        init();

        // Kept so that adapters built inside the listener callback, where this is the listener,
        // get the activity as their context.
        context = this;
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Member added", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();

                Intent intent = new Intent(getBaseContext(), MembersActivity.class);
                intent.setAction(MembersActivity.MEMBER_CHOOSE_ACTION);
                // Passes members already in the event so the chooser can disable them. The picked
                // members come back in onActivityResult under MEMBER_CHOOSE_REQUEST.
                intent.putExtra("disabledMember", event.getMembersOfEvent());
                startActivityForResult(intent, MembersActivity.MEMBER_CHOOSE_REQUEST);
            }
        });

        // The first load shows today's event.
        chosenDate = Calendar.getInstance().getTime();
        listView = findViewById(R.id.list_view);

        loadEvent();
    }

    private void loadEvent() {
        // A value listener fires once with the current data and again after every later change to
        // this node. This is how writes made below show up in the list. Only the chosen day's node
        // is listened to.
        if (eventListener != null) {
            // Without this, the previous day's listener would keep firing and overwrite the list
            // after a date change.
            eventRef.removeEventListener(eventListener);
        }
        // Data.getInstance() uses the default year, so picking 2019-05-01 while the default is
        // 2020 reads events/2020/2019-05-01.
        eventRef = Data.getInstance().getEventsRef()
                .child(df.format(chosenDate));
        eventListener = eventRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.i(TAG, dataSnapshot.getKey());

                        event = Data.getInstance().getEvent(dataSnapshot);

                        if(event != null) {

                            getSupportActionBar().setTitle(displayDate.format(event.getDate()) + " | " + event.getCategory());
                            ActivityAdapter adapter = (ActivityAdapter) listView.getAdapter();
                            // A new adapter is made when none exists or the shown day changed; its
                            // class is chosen by the event type.
                            if (adapter == null || !adapter.getEvent().getDate().equals(event.getDate())) {
                                //inicialization of new Adapter
                                if (event.getType() == EventType.LEKCE) {
                                    adapter = new ActivityAdapterLekce(context, event);
                                } else if(event.getType() == EventType.KOLONA) {
                                    adapter = new ActivityAdapterKolona(context, event);
                                }
                                // Makes edits made in the list write back to Firebase.
                                adapter.setOnActivityChangedListener(getOnActivityChangedListener());
                                listView.setAdapter(adapter);
                            } else {
                                //listView has latest data loaded
                                // Same day: the adapter holds a single event, which is replaced
                                // with the fresh snapshot.
                                adapter.clear();
                                adapter.add(event);
                                adapter.notifyDataSetChanged();
                            }
                            listView.setEmptyView(findViewById(R.id.empty));

                            //shows list with members of event
                            findViewById(R.id.no_lecture_layout).setVisibility(View.INVISIBLE);
                            findViewById(R.id.fab).setVisibility(View.VISIBLE);

                        } else {
                            Log.e(TAG, "není lekce");
                            // With no event, the title falls back to the chosen date itself.
                            getSupportActionBar().setTitle(displayDate.format(chosenDate));

                            //shows no lecture alert
                            findViewById(R.id.no_lecture_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.fab).setVisibility(View.INVISIBLE);
                            findViewById(R.id.list_view).setVisibility(View.INVISIBLE);
                            findViewById(R.id.empty).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // eventRef and eventListener are set by loadEvent in onCreate, so the listener is detached
        // when the activity ends.
        eventRef.removeEventListener(eventListener);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and only leaves the activity when the drawer is
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.action_pick_date){

            final Calendar calendar = Calendar.getInstance();

            // The picker opens on today rather than on chosenDate, and reports back to onDateSet
            // because this activity is its listener.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
            // Weeks in the picker start on Monday.
            datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);

            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, or a cancelled chooser, are ignored.
        if(requestCode == MembersActivity.MEMBER_CHOOSE_REQUEST && resultCode == RESULT_OK){
            Gson gson = new Gson();
            Type type = new TypeToken<LinkedHashMap<String, Member>>(){}.getType();
            // The chooser returns JSON for a map keyed by strings; LinkedHashMap keeps its order,
            // so activities are appended in the order the members were chosen.
            LinkedHashMap<String, Member> members = gson.fromJson(data.getStringExtra("selectedMembers"), type);

            for(Member m: members.values()){

                //according to event type make hashmap with type of activities of event with points
                Map<String, Integer> points = new HashMap<>();
                // Starting points depend on the event type. For KOLONA, attendance depends on
                // getDayOfEvent: Sunday gives 2 points, Friday or Saturday 1, and any other day 3.
                // doors and bonus start at 0.
                if(event.getType() == EventType.LEKCE) {
                    // Both lesson attendances start unearned.
                    points.put(ActivityAdapterLekce.ATTENDANCE_1, 0);
                    points.put(ActivityAdapterLekce.ATTENDANCE_2, 0);
                }
                else if(event.getType() == EventType.KOLONA){
                    if(event.getDayOfEvent() == Calendar.SUNDAY){
                        points.put(ActivityAdapterKolona.ATTENDANCE, 2);
                    } else if(event.getDayOfEvent() == Calendar.FRIDAY || event.getDayOfEvent() == Calendar.SATURDAY){
                        points.put(ActivityAdapterKolona.ATTENDANCE, 1);
                    } else {
                        points.put(ActivityAdapterKolona.ATTENDANCE, 3);
                    }
                    points.put(ActivityAdapterKolona.DOORS, 0);
                    points.put(ActivityAdapterKolona.BONUS, 0);//points are initial
                }


                Activity activity = new Activity();
                activity.setPoints(points);
                activity.setMember(m);

                // Appended to the event from the last snapshot; nothing is saved until updateEvent
                // below.
                event.getActivities().add(activity);
                // These member fields are cleared so they are not stored inside the event node
                // written below; the sex value is reset to 0.
                m.setPoints(null);
                m.setSumOfPoints(null);
                m.setData(null);
                m.setSex(0);
                m.setPhoneNumber(null);
            }
            // All chosen members are saved in one write, and the listener then redraws the list.
            Data.getInstance().updateEvent(event);

            Log.i(TAG, "" + members.size());
        }
    }

    public ActivityAdapter.onActivityChangedListener getOnActivityChangedListener(){
        return new ActivityAdapter.onActivityChangedListener() {
            @Override
            public void onActivityChanged(Event event, String memberId, Integer sumOfPoints) {
                Data.getInstance().updateEvent(event);
                Data.getInstance().updateMemberPoints(memberId, event, sumOfPoints);
            }
        };
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
        Log.d(TAG, "Selected date " + dayOfMonth + "/" + (month+1) + "/" + year);
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set, so the time of day stays the current one; df ignores it
        // when building the key. month is zero-based, which is why the log above adds 1.
        calendar.set(year,month,dayOfMonth);
        chosenDate = calendar.getTime();
        loadEvent();
    }

}
