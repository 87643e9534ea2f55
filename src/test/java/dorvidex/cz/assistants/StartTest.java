/*
 * Covers the app's start and navigation from a fresh state. That means sign-in, the refused empty
 * field, forwarding a user who is already signed in, the drawer's items, logging out and the year
 * setting surviving a restart. Tests either set up LoginActivity directly or reach the event
 * screen with start. They mostly inspect the intents a screen started rather than opening each
 * one.
 */
package dorvidex.cz.assistants;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static dorvidex.cz.assistants.MembersTest.shown;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/** Sign-in, the drawer and log out: the app's start. */
public class StartTest extends AppTest {

    @Test
    public void signInOpensEventScreenWithEmailInDrawer() {
        EventActivity events = start();

        NavigationView navigation = events.findViewById(R.id.nav_view);
        TextView eMail = navigation.getHeaderView(0).findViewById(R.id.eMail);
        assertEquals(EMAIL, eMail.getText().toString());
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void emptyFieldIsRefusedWithoutSignIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Only the e-mail is filled, so the password gets the error and neither sign-in nor
        // navigation happens.
        EditText password = login.findViewById(R.id.password);
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        login.findViewById(R.id.sign_in_button).performClick();
        idle();

        assertEquals(login.getString(R.string.field_required), password.getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signedInUserGoesStraightOn() {
        // start leaves the user signed in, so this second launch finishes in onCreate and starts
        // the event screen without showing the form.
        start();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

        assertTrue(login.isFinishing());
        assertEquals(EventActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerShowsBuildStampAndOpensEachScreen() {
        final List<Runnable> updates = new ArrayList<>();
        // Holds AsyncTask work instead of running it, so picking the update item only queues its
        // task, exactly one.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                updates.add(command);
            }
        });
        EventActivity events = start();
        DrawerLayout drawer = events.findViewById(R.id.drawer_layout);
        // The footer's build stamp is compared as a literal string.
        assertEquals("20200929-164144", ((TextView) events.findViewById(R.id.nav_footer_item)).getText().toString());

        drawer.openDrawer(GravityCompat.START);
        pickDrawerItem(events, R.id.nav_update_app);
        assertEquals(1, updates.size());
        // Settings opens on top, and the event screen is not finished, unlike with the members
        // item.
        pickDrawerItem(events, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(events).getNextStartedActivity().getComponent().getClassName());
        assertFalse(events.isFinishing());
        // Once the looper runs, the drawer has closed.
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        pickDrawerItem(events, R.id.nav_gallery);
        MembersActivity members = next(events);
        // Moving between the event screen and the members list finishes the screen being left, in
        // both directions.
        assertTrue(events.isFinishing());
        pickDrawerItem(members, R.id.nav_camera);
        assertEquals(EventActivity.class.getName(),
                shadowOf(members).getNextStartedActivity().getComponent().getClassName());
        assertTrue(members.isFinishing());
    }

    @Test
    public void logOutSignsOutAndOpensSignIn() {
        EventActivity events = start();
        // Log out clears the current user and finishes the event screen. It starts sign-in, which
        // stays open because nobody is signed in.
        pickDrawerItem(events, R.id.nav_logout);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(events.isFinishing());
        LoginActivity login = next(events);
        assertFalse(login.isFinishing());
    }

    @Test
    public void chosenYearIsReadAndKeptAcrossStarts() {
        member("a", "Adam", 1, "111");
        // Adam's only points are in 2021, so the list shows them only once that year is chosen.
        points("a", "2021", "2021-03-02", "KOLONA", 8);
        EventActivity events = start();
        pickDrawerItem(events, R.id.nav_settings);
        SettingsActivity settings = next(events);
        ListView items = settings.getListView();
        // A click on the first settings row opens the year preference's dialog.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        EditTextPreference year = (EditTextPreference) settings.findPreference(SettingsActivity.YEAR);
        year.getEditText().setText("2021");
        ((AlertDialog) year.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("2021", Data.getSelectedYear());
        pickDrawerItem(events, R.id.nav_gallery);
        // The 2021 record is KOLONA, so it lands in the second column: 0 | 8 || 8.
        assertEquals(asList("Adam   0 |   8 ||     8"), shown(next(events)));

        // Puts Data back as a new process would start it, while the saved preference stays.
        Data.setDefault("2020");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // LoginActivity's onCreate restored the saved year before forwarding the signed-in user.
        assertEquals("2021", Data.getSelectedYear());
        // Written after the year is restored, so it goes under 2021, and the restarted screen
        // shows the add button for it.
        event(new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(new Date()), "LEKCE", EventTest.lekce(0, 0), "a");
        EventActivity restarted = next(login);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.fab).getVisibility());
    }
}
