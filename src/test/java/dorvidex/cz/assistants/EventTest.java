/*
 * Drives EventActivity through its rows and dialogs, and checks both what the rows show and what
 * the screen writes back. Tests write an event with event, then bring the screen to that day by
 * calling onDateSet directly through show. They then tap row buttons or pick from the long-press
 * menu, and read fetches the stored points and the member's per-day total. lekce and kolona build
 * the points maps for the two event types used. addChosen imitates the result that the members
 * chooser returns.
 */
package dorvidex.cz.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import dorvidex.cz.assistants.components.MultiStateButton;
import dorvidex.cz.assistants.model.Activity;
import dorvidex.cz.assistants.model.Event;
import dorvidex.cz.assistants.model.Member;

/** The event screen: the day's event, the date picker, adding members and scoring the rows. */
public class EventTest extends AppTest {

    /** A Tuesday. */
    static final String DAY = "2020-09-29";
    /**
     * The year is 2020 because newProcess selects it, matching the path that event writes to.
     */
    static final String EVENT = "groups/1/events/2020/" + DAY;

    /**
     * ImmutableMap compares equal to the maps read back, so tests can assert whole points maps at
     * once.
     */
    static Map<String, Integer> lekce(int attendance1, int attendance2) {
        return ImmutableMap.of("attendance_1", attendance1, "attendance_2", attendance2);
    }

    static Map<String, Integer> kolona(int attendance, int doors, int bonus) {
        return ImmutableMap.of("attendance", attendance, "doors", doors, "bonus", bonus);
    }

    /** The event screen on the day, with the event written there first. */
    static EventActivity eventOn(String day, String type, Map<String, Integer> points, String... members) {
        EventActivity events = start();
        event(day, type, points, members);
        show(events, day);
        return events;
    }

    static void show(EventActivity events, String day) {
        // onDateSet takes a zero-based month, hence the minus one: month 09 becomes 8. The dialog
        // argument is null because the picker is skipped.
        events.onDateSet(null, Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1,
                Integer.parseInt(day.substring(8)));
        idle();
    }

    /** Hands the event screen a member chosen in the members list. */
    static void addChosen(EventActivity events, String id) {
        // Only id and name are set; the rest of the Member keeps its defaults.
        Member member = new Member();
        member.setId(id);
        member.setName("Člen " + id);
        // A result for request code 1 with the chosen members as JSON; Gson writes the map's
        // integer key 0 as a string.
        events.onActivityResult(1, android.app.Activity.RESULT_OK,
                new Intent().putExtra("selectedMembers", new Gson().toJson(ImmutableMap.of(0, member))));
        idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the view, then lets the app and the database answer. */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Long taps the row's name and picks the menu item, as a user would. */
    static void pickFromRowMenu(View row, int which) {
        // A long press on the name opens the row's menu dialog, which ShadowDialog then returns as
        // the latest dialog.
        row.findViewById(R.id.name).performLongClick();
        idle();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirms the right dialog before tapping by position. The tests use item 0 to raise the
        // bonus by one, 1 to lower it by one, 2 to remove the member and 3 to type a bonus.
        assertEquals("Bonus +1", menu.getItems().get(0).toString());
        RecyclerView items = menu.getRecyclerView();
        // The RecyclerView has no view holders until it is laid out, so
        // findViewHolderForAdapterPosition would return null.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        tap(items.findViewHolderForAdapterPosition(which).itemView);
    }

    static void typeBonus(String value) {
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(value);
        tap(input.getActionButton(DialogAction.POSITIVE));
    }

    /** Empties the bonus dialog's field: it must turn its OK button off. */
    static void clearBonus() {
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("");
        // With OK disabled, dismissing is the only way out, so the stored bonus must stay
        // unchanged.
        assertFalse(input.getActionButton(DialogAction.POSITIVE).isEnabled());
        input.dismiss();
    }

    @Test
    public void dayWithoutEventShowsNoLectureUntilTheEventIsWritten() {
        EventActivity events = start();
        // No event exists for today yet, so the placeholder shows and the add button is hidden.
        assertEquals(View.VISIBLE, events.findViewById(R.id.no_lecture_layout).getVisibility());
        assertEquals(View.INVISIBLE, events.findViewById(R.id.fab).getVisibility());

        Date today = new Date();
        // Writing today's event while the screen is open must update it through its database
        // listener, with no reload.
        event(new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(today), "LEKCE", lekce(0, 0), "a");

        // The title is the day in Czech long form, followed by the event's category.
        assertEquals(new SimpleDateFormat("d. MMMM yyyy", new Locale("cs", "CZ")).format(today) + " | Standard",
                events.getSupportActionBar().getTitle());
        assertEquals(View.INVISIBLE, events.findViewById(R.id.no_lecture_layout).getVisibility());
        assertEquals(View.VISIBLE, events.findViewById(R.id.fab).getVisibility());
        assertEquals("Člen a", text(row(events, 0), R.id.name));
    }

    @Test
    public void pickedDateLoadsThatDay() {
        EventActivity events = start();
        event(DAY, "KOLONA", kolona(3, 0, 0), "a");
        pickMenuItem(events, R.id.action_pick_date);
        // The picker is opened from the toolbar, then looked up by its fragment tag.
        DatePickerDialog picker = (DatePickerDialog) events.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Picker months are zero-based, so 8 is September, the month of DAY.
        picker.onDayOfMonthSelected(2020, 8, 29);
        // OK passes the chosen day on to the screen's onDateSet.
        tap(picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));

        assertEquals("29. září 2020 | Standard", events.getSupportActionBar().getTitle());
        assertEquals("Člen a", text(row(events, 0), R.id.name));

        // The day the screen opened on changes; then the closed screen's day does
        event(new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(new Date()), "LEKCE", lekce(0, 0), "b");
        // Today's event was rewritten, yet the screen stays on the picked day.
        assertEquals("29. září 2020 | Standard", events.getSupportActionBar().getTitle());
        assertEquals("Člen a", text(row(events, 0), R.id.name));
        pickDrawerItem(events, R.id.nav_gallery);
        // next destroys the event screen, because the drawer item finished it.
        next(events);
        ref(EVENT + "/category").setValue("Jiná");
        idle();
        // An unchanged title shows that the destroyed screen's listener was removed.
        assertEquals("29. září 2020 | Standard", events.getSupportActionBar().getTitle());
    }

    @Test
    public void chosenMembersJoinTheEventWithStartingPoints() {
        member("a", "Adam", 1, "1");
        member("b", "Bára", 2, "2");
        member("c", "Cyril", 1, "3");
        EventActivity events = eventOn(DAY, "KOLONA", kolona(3, 0, 0), "a");
        events.findViewById(R.id.fab).performClick();
        // Kept so the chooser's result can be routed back to the same request.
        Intent request = shadowOf(events).getNextStartedActivityForResult().intent;
        MembersActivity chooser = next(events);
        ListView list = chooser.findViewById(R.id.list_view);

        // Row 0 cannot be picked; rows 1 and 2 are picked in that order, and the title counts
        // them.
        assertFalse(row(chooser, 0).isEnabled());
        list.performItemClick(row(chooser, 1), 1, 1);
        list.performItemClick(row(chooser, 2), 2, 2);
        assertEquals("Vybráno 2", chooser.getSupportActionBar().getTitle());
        pickMenuItem(chooser, R.id.action_save);
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result code and intent to the event screen, as Android would once
        // the chooser closes.
        shadowOf(events).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();

        Event event = read(EVENT, Event.class);
        // The two picked members are appended after the existing one, in pick order, each starting
        // at kolona(3, 0, 0).
        assertEquals(3, event.getActivities().size());
        assertEquals("Bára", event.getActivities().get(1).getMember().getName());
        assertEquals(kolona(3, 0, 0), event.getActivities().get(2).getPoints());
        assertEquals(3, ((ListView) events.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void lessonAttendanceCyclesAndIsSaved() {
        EventActivity events = eventOn(DAY, "LEKCE", lekce(0, 0), "a");
        // Two taps from zero give attendance_1 of 3, state TANCI and a row sum of 3.
        tap(row(events, 0).findViewById(R.id.attendanceToggleButton1));
        tap(row(events, 0).findViewById(R.id.attendanceToggleButton1));

        assertEquals("3", text(row(events, 0), R.id.point_sum));
        assertEquals("TANCI", ((MultiStateButton) row(events, 0).findViewById(R.id.attendanceToggleButton1)).getActualState());
        // The tap writes both the activity's points and the member's per-day record; the database
        // returns numbers as Long, hence 3L.
        assertEquals(Integer.valueOf(3), read(EVENT + "/activities/0/points/attendance_1", Integer.class));
        assertEquals(ImmutableMap.of("type", "LEKCE", "sumOfPoints", 3L),
                read("groups/1/members/a/sumOfPoints/2020/" + DAY, Map.class));
    }

    @Test
    public void sessionRowCountsAttendanceDoorsAndBonus() {
        EventActivity events = eventOn(DAY, "KOLONA", kolona(3, 0, 0), "a");
        // Worked numbers: one attendance tap takes 3 to 4, two door taps store doors 2 although
        // the button shows 30, and one bonus tap stores 1, so the sum is 4 + 2 + 1 = 7.
        tap(row(events, 0).findViewById(R.id.attendanceToggleButton1));
        tap(row(events, 0).findViewById(R.id.attendaceDoorButton));
        tap(row(events, 0).findViewById(R.id.attendaceDoorButton));
        tap(row(events, 0).findViewById(R.id.attendaceBonusButton));

        assertEquals("30", text(row(events, 0), R.id.attendaceDoorButton));
        assertEquals("1", text(row(events, 0), R.id.attendaceBonusButton));
        assertEquals("7", text(row(events, 0), R.id.point_sum));
        assertEquals(kolona(4, 2, 1), read(EVENT + "/activities/0", Activity.class).getPoints());

        // A long press resets the doors to 0, leaving 4 + 0 + 1 = 5, which is also written to the
        // member's per-day total.
        row(events, 0).findViewById(R.id.attendaceDoorButton).performLongClick();
        idle();
        assertEquals("0", text(row(events, 0), R.id.attendaceDoorButton));
        assertEquals("5", text(row(events, 0), R.id.point_sum));
        assertEquals(ImmutableMap.of("type", "KOLONA", "sumOfPoints", 5L),
                read("groups/1/members/a/sumOfPoints/2020/" + DAY, Map.class));
    }

    @Test
    public void rowMenuChangesBonusAndRemovesTheMember() {
        EventActivity events = eventOn(DAY, "LEKCE", lekce(1, 0), "a", "b");
        // Both rows start at lekce(1, 0) with no bonus key; two raises and one lowering leave
        // bonus 1, so the sum is 1 + 0 + 1 = 2.
        pickFromRowMenu(row(events, 0), 0);
        pickFromRowMenu(row(events, 0), 0);
        pickFromRowMenu(row(events, 0), 1);
        assertEquals(Integer.valueOf(1), read(EVENT + "/activities/0/points/bonus", Integer.class));
        assertEquals("2", text(row(events, 0), R.id.point_sum));

        pickFromRowMenu(row(events, 0), 3);
        // A typed bonus replaces the value rather than adding to it: 1 becomes 7.
        typeBonus("7");
        assertEquals(Integer.valueOf(7), read(EVENT + "/activities/0/points/bonus", Integer.class));
        pickFromRowMenu(row(events, 0), 3);
        clearBonus();
        assertEquals(Integer.valueOf(7), read(EVENT + "/activities/0/points/bonus", Integer.class));

        // Item 2 removes the first member's activity; the remaining one moves to index 0 and the
        // list shrinks to one row.
        pickFromRowMenu(row(events, 0), 2);
        Event event = read(EVENT, Event.class);
        assertEquals(1, event.getActivities().size());
        assertEquals("b", event.getActivities().get(0).getMember().getId());
        assertEquals(1, ((ListView) events.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void sessionRowMenuLowersBonusBelowZero() {
        EventActivity events = eventOn(DAY, "KOLONA", kolona(3, 0, 0), "a");
        // Lowering from no bonus gives -1, so the bonus may go below zero and the sum becomes 3 -
        // 1 = 2.
        pickFromRowMenu(row(events, 0), 1);

        assertEquals("-1", text(row(events, 0), R.id.attendaceBonusButton));
        assertEquals("2", text(row(events, 0), R.id.point_sum));
        assertEquals(Integer.valueOf(-1), read(EVENT + "/activities/0/points/bonus", Integer.class));
        pickFromRowMenu(row(events, 0), 3);
        // An empty input keeps the negative value.
        clearBonus();
        assertEquals("-1", text(row(events, 0), R.id.attendaceBonusButton));
    }

    @Test
    public void startingPointsFollowEventTypeAndWeekday() {
        // New KOLONA members start at attendance 1 on this Saturday and 2 on the Sunday. A LEKCE
        // newcomer starts at 0 and 0 even though the existing row holds 1 and 1.
        EventActivity events = eventOn("2020-09-26", "KOLONA", kolona(1, 0, 0), "a");
        addChosen(events, "b");
        event("2020-09-27", "KOLONA", kolona(2, 0, 0), "a");
        // show moves the screen to the new day, so the next added member lands in that day's
        // event.
        show(events, "2020-09-27");
        addChosen(events, "b");
        event(DAY, "LEKCE", lekce(1, 1), "a");
        show(events, DAY);
        addChosen(events, "b");

        assertEquals(kolona(1, 0, 0), read("groups/1/events/2020/2020-09-26/activities/1", Activity.class).getPoints());
        assertEquals(kolona(2, 0, 0), read("groups/1/events/2020/2020-09-27/activities/1", Activity.class).getPoints());
        assertEquals(lekce(0, 0), read(EVENT + "/activities/1", Activity.class).getPoints());
    }

    @Test
    public void sessionAttendancePointsDependOnWeekday() {
        EventActivity events = eventOn("2020-09-26", "KOLONA", kolona(1, 0, 0), "a");
        // On the Saturday, starting from 1: one tap gives 2 and a second tap 8.
        tap(row(events, 0).findViewById(R.id.attendanceToggleButton1));
        assertEquals("2", text(row(events, 0), R.id.point_sum));
        tap(row(events, 0).findViewById(R.id.attendanceToggleButton1));
        assertEquals("8", text(row(events, 0), R.id.point_sum));

        event("2020-09-27", "KOLONA", kolona(2, 0, 0), "a");
        show(events, "2020-09-27");
        // On the Sunday, starting from 2, one tap gives 3; on the Tuesday, in
        // sessionRowCountsAttendanceDoorsAndBonus, 3 becomes 4.
        tap(row(events, 0).findViewById(R.id.attendanceToggleButton1));
        assertEquals("3", text(row(events, 0), R.id.point_sum));
    }
}
