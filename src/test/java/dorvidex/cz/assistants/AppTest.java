/*
 * Base for tests that run the app through its real screens under Robolectric. Before each test,
 * newProcess clears the static singletons so every test starts empty. Helpers write records with
 * setValue under groups/1. Tests sign in with start and step from screen to screen with next. idle
 * drains the main looper, so database callbacks and posted UI work have run before anything is
 * asserted. read turns the database's callback style into a synchronous lookup.
 */
package dorvidex.cz.assistants;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Runs the app from its start on data that each test writes into the database stand-in first. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Typed by start; tests compare the drawer header and the current user with it.
     */
    static final String EMAIL = "asistent@example.cz";

    /** Each test starts as a new process would: no data, nobody signed in, the first year. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        // Fixes the zone so formatting today's date gives the same day whatever the host's zone
        // is.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Nulls each class's static field named instance, so the next getInstance builds a fresh
        // object; a class without that field makes getDeclaredField throw.
        for (Class<?> type : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, Data.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Set after Data is cleared, so every test starts on this year; event paths pick it up
        // through Data.getSelectedYear.
        Data.setDefault("2020");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Starts the launcher, signs in and returns the event screen that it opens. */
    static EventActivity start() {
        // Runs onCreate through onResume; with no current user after newProcess, the form is
        // shown.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText("heslo");
        login.findViewById(R.id.sign_in_button).performClick();
        // Lets the sign-in task complete, so openEvents has started the event screen before next
        // looks for it.
        idle();
        return next(login);
    }

    /**
     * Opens the activity that the given one started last and, if the given one finished, ends its
     * life, as Android would.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Unchecked: the caller's T must be the class that was started, or the assignment at
            // the call site fails with ClassCastException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Built with the captured intent, so its extras reach the new screen.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Only a finished screen is destroyed, so tests can check that a closed screen has
            // dropped its listeners.
            if (from.isFinishing()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(from);
            }
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void member(String id, String name, int sex, String phone) {
        Map<String, Object> member = new HashMap<>();
        member.put("id", id);
        member.put("name", name);
        member.put("sex", sex);
        member.put("phoneNumber", phone);
        ref("groups/1/members/" + id).setValue(member);
    }

    /**
     * Unlike event, this takes the year explicitly, so tests can write records for years other
     * than the selected one.
     */
    static void points(String id, String year, String day, String type, int sum) {
        Map<String, Object> points = new HashMap<>();
        points.put("type", type);
        points.put("sumOfPoints", sum);
        ref("groups/1/members/" + id + "/sumOfPoints/" + year + "/" + day).setValue(points);
    }

    /** An event of the type on the day, with one activity a member, each with the given points. */
    static void event(String day, String type, Map<String, Integer> points, String... members) {
        // A list is stored as children keyed 0, 1, and so on, which is why tests read paths like
        // activities/0.
        List<Object> activities = new ArrayList<>();
        for (String id : members) {
            Map<String, Object> member = new HashMap<>();
            member.put("id", id);
            member.put("name", "Člen " + id);
            Map<String, Object> activity = new HashMap<>();
            activity.put("member", member);
            activity.put("points", points);
            activities.add(activity);
        }
        Map<String, Object> event = new HashMap<>();
        event.put("type", type);
        event.put("category", "Standard");
        event.put("activities", activities);
        // The path uses the year selected now, so a test that changes the year must call this
        // afterwards.
        ref("groups/1/events/" + Data.getSelectedYear() + "/" + day).setValue(event);
        idle();
    }

    /** What the database holds at the path now. */
    @SuppressWarnings("unchecked")
    static <T> T read(String path, final Class<T> type) {
        // A one-element array lets the anonymous listener hand the value out through an
        // effectively final local.
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        ref(path).addValueEventListener(listener);
        // The listener's first onDataChange, carrying the current value, is delivered during idle;
        // the result stays null if it never runs or nothing is stored.
        idle();
        ref(path).removeEventListener(listener);
        return (T) value[0];
    }

    /** The toolbar's menu, as the screen shows it. */
    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static void pickMenuItem(Activity activity, int id) {
        // Runs the item's handler as a tap would, then lets its work finish.
        menu(activity).performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the item in the screen's drawer. */
    static void pickDrawerItem(Activity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        // Without measure and layout the ListView has no child views and getChildAt returns null;
        // the fixed 1080 by 1920 size decides how many rows get views.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }
}
