/*
 * Checks the members list that MembersActivity builds from member records, and the model methods
 * behind its totals. writeMembers seeds four members whose point records span two years and both
 * event types, and shown reads each row's name and points text. The tests cover the order by the
 * selected year's total, name search and the sex filter's menu cycle. They also cover live updates
 * while the list is open, listener removal once a screen is destroyed, and the detail screen.
 */
package dorvidex.cz.assistants;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dorvidex.cz.assistants.model.EventType;
import dorvidex.cz.assistants.model.Member;
import dorvidex.cz.assistants.model.MemberPointsComparator;

/** The members list, its search and sex filter, and a member's detail. */
public class MembersTest extends AppTest {

    /** The members that writeMembers writes, as the list shows them. */
    static final List<String> BY_POINTS = asList("Bára  20 |   5 ||    25", "Dana   0 |  15 ||    15",
            "Adam  10 |   0 ||    10", "Cyril n/a");

    /** Signs in and opens the members list from the drawer. */
    static MembersActivity membersList() {
        // The drawer item finishes the event screen, and next destroys it while opening the list.
        EventActivity events = start();
        pickDrawerItem(events, R.id.nav_gallery);
        return next(events);
    }

    /**
     * BY_POINTS columns are LEKCE points, KOLONA points and their sum: Bára has 20 + 5 = 25. Cyril
     * has no records and shows n/a.
     */
    static void writeMembers() {
        member("a", "Adam", 1, "111");
        points("a", "2020", "2020-09-29", "LEKCE", 10);
        // A 2019 record that the 2020 list must ignore: Adam shows 10, not 109.
        points("a", "2019", "2019-09-29", "LEKCE", 99);
        member("b", "Bára", 2, "222");
        points("b", "2020", "2020-09-29", "LEKCE", 20);
        points("b", "2020", "2020-09-30", "KOLONA", 5);
        member("c", "Cyril", 1, "333");
        member("d", "Dana", 2, "444");
        points("d", "2020", "2020-09-29", "KOLONA", 15);
    }

    /** The rows' names and points as shown, top to bottom. */
    static List<String> shown(MembersActivity members) {
        ListView list = members.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are read by child index, which matches the adapter position because row lays
            // the list out from the top.
            TextView name = row(members, i).findViewById(R.id.name);
            TextView points = row(members, i).findViewById(R.id.points);
            rows.add(name.getText() + " " + points.getText());
        }
        return rows;
    }

    @Test
    public void membersAreSortedByPointsOfTheSelectedYear() {
        writeMembers();
        MembersActivity members = membersList();

        // Ordered by this year's total, highest first: 25, 15, 10, then the member with no points.
        assertEquals(BY_POINTS, shown(members));
    }

    @Test
    public void searchFiltersByNameAndClearingRestoresPointsOrder() {
        writeMembers();
        MembersActivity members = membersList();
        Menu menu = menu(members);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // The upper-case query matches Dana and Adam, so matching ignores case; the matches keep
        // their points order.
        search.setQuery("DA", false);
        assertEquals(asList("Dana   0 |  15 ||    15", "Adam  10 |   0 ||    10"), shown(members));
        search.setQuery("", false);
        assertEquals(BY_POINTS, shown(members));
    }

    @Test
    public void sexFilterCyclesMaleFemaleAll() {
        writeMembers();
        MembersActivity members = membersList();
        Menu menu = menu(members);

        // Male shows sex 1 only and hides its own menu item; female then shows sex 2, and all
        // brings back four rows and the male item.
        pickMenuItem(members, R.id.action_sex_male);
        assertEquals(asList("Adam  10 |   0 ||    10", "Cyril n/a"), shown(members));
        assertEquals(false, menu.findItem(R.id.action_sex_male).isVisible());
        pickMenuItem(members, R.id.action_sex_female);
        assertEquals(asList("Bára  20 |   5 ||    25", "Dana   0 |  15 ||    15"), shown(members));
        pickMenuItem(members, R.id.action_sex_all);
        assertEquals(4, shown(members).size());
        assertEquals(true, menu.findItem(R.id.action_sex_male).isVisible());
    }

    @Test
    public void closedMembersScreenStopsListeningAndScoringGoesOn() {
        member("m1", "Eva", 2, "1");
        member("m2", "Jan", 1, "2");
        member("m3", "Petr", 1, "3");
        MembersActivity members = membersList();
        // The filter is set before leaving, so the closed screen holds a filtered list.
        pickMenuItem(members, R.id.action_sex_male);
        pickDrawerItem(members, R.id.nav_camera);
        // next destroys the members screen, which finished when the drawer item opened the event
        // screen.
        EventActivity events = next(members);
        final int[] changes = {0};
        ((ListView) members.findViewById(R.id.list_view)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        event("2020-10-06", "LEKCE", EventTest.lekce(0, 0), "m1", "m3");
        EventTest.show(events, "2020-10-06");
        EventTest.tap(row(events, 0).findViewById(R.id.attendanceToggleButton1));
        EventTest.tap(row(events, 1).findViewById(R.id.attendanceToggleButton1));

        // No adapter change came, although two member totals were written. Scoring still reached
        // the database: one tap from lekce(0, 0) gives m3 a day total of 1.
        assertEquals(0, changes[0]);
        assertEquals(ImmutableMap.of("type", "LEKCE", "sumOfPoints", 1L),
                read("groups/1/members/m3/sumOfPoints/2020/2020-10-06", Map.class));
    }

    @Test
    public void changesWhileTheListIsOpenTouchOnlyTheirRowAndKeepTheFilter() {
        member("m1", "Eva", 2, "1");
        member("m2", "Jan", 1, "2");
        points("m2", "2020", "2020-09-01", "LEKCE", 12);
        member("m4", "Lucie", 2, "4");
        points("m4", "2020", "2020-09-01", "LEKCE", 30);
        MembersActivity members = membersList();

        // Written while the list is open: Eva's 50 moves her to the top, above Lucie's 30 and
        // Jan's 12.
        points("m1", "2020", "2020-10-06", "LEKCE", 50);
        idle();
        assertEquals(asList("Eva  50 |   0 ||    50", "Lucie  30 |   0 ||    30", "Jan  12 |   0 ||    12"),
                shown(members));
        pickMenuItem(members, R.id.action_sex_male);
        // A rename and a delete arrive while the male filter is on; the list still shows only Jan.
        ref("groups/1/members/m4/name").setValue("Alena");
        ref("groups/1/members/m1").setValue(null);
        idle();
        assertEquals(asList("Jan  12 |   0 ||    12"), shown(members));
        pickMenuItem(members, R.id.action_sex_female);
        // Switching to female shows the rename applied and Eva gone.
        assertEquals(asList("Alena  30 |   0 ||    30"), shown(members));
    }

    @Test
    public void tappedMemberShowsDetailAndDialsTheNumber() {
        writeMembers();
        MembersActivity members = membersList();
        ListView list = members.findViewById(R.id.list_view);
        // Row 0 is Bára, the highest total.
        list.performItemClick(row(members, 0), 0, 0);
        MemberDetailActivity detail = next(members);

        assertEquals("Bára", detail.getSupportActionBar().getTitle());
        TextView phone = detail.findViewById(R.id.phone);
        assertEquals("222", phone.getText().toString());
        phone.performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:222", dial.getDataString());

        // Closed detail screens no longer follow the member, who may then go
        detail.onSupportNavigateUp();
        // Ends the detail screen's life, as Android would after it closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
        ref("groups/1/members/b").setValue(null);
        idle();
        // Deleting Bára removes her row from the still-open list and leaves the other three in
        // order.
        assertEquals(asList(BY_POINTS.get(1), BY_POINTS.get(2), BY_POINTS.get(3)), shown(members));
    }

    @Test
    public void sumOfPointsCountsTheYearAndTheTypeAndRanksMostFirst() {
        Member none = new Member();
        Member member = new Member();
        // The values are Long, as the database returns them.
        member.setSumOfPoints(ImmutableMap.<String, Map<String, Map<String, Object>>>of("2020", ImmutableMap.of(
                "2020-09-29", ImmutableMap.<String, Object>of("type", "LEKCE", "sumOfPoints", 12L),
                "2020-09-30", ImmutableMap.<String, Object>of("type", "KOLONA", "sumOfPoints", 15L))));

        // A Member without any map counts 0, as does a year without records.
        assertEquals(Integer.valueOf(0), none.getSumOfPoints("2020"));
        assertEquals(Integer.valueOf(0), member.getSumOfPoints("2019", EventType.LEKCE));
        assertEquals(Integer.valueOf(12), member.getSumOfPoints("2020", EventType.LEKCE));
        // The whole year adds both types: 12 + 15 = 27. The comparator then puts 27 ahead of 0.
        assertEquals(Integer.valueOf(27), member.getSumOfPoints("2020"));
        assertTrue(new MemberPointsComparator().compare(member, none) < 0);
    }
}
