/*
 * Provides the toolbar, the navigation drawer and the drawer menu for screens that extend it. A
 * subclass calls init after its layout is set, and init sets the toolbar, the drawer toggle, the
 * signed-in user's e-mail and a build stamp in the footer. onNavigationItemSelected opens other
 * screens, starts an app update or signs the user out, and then closes the drawer.
 */
package dorvidex.cz.assistants;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private String TAG = BaseActivity.class.getName();
    /**
     * A fixed time in milliseconds, shown in the drawer footer as a build stamp.
     */
    private Date buildDate = new Date(1601397704334L);
    /**
     * The format is read with a fixed locale, so the stamp looks the same whatever the device's
     * language is.
     */
    private DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmms", Locale.FRANCE);
    private FirebaseAuth mAuth;

    /**
     * Must run after setContentView, because it finds the toolbar and the drawer by id.
     */
    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // A layout without a drawer still gets the toolbar, but no menu, e-mail or footer is set.
        if (drawer != null) {

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();


            NavigationView navigationView = findViewById(R.id.nav_view);
            TextView textView = navigationView.getHeaderView(0).findViewById(R.id.eMail);
            mAuth = FirebaseAuth.getInstance();
            // Expects a signed-in user, because getCurrentUser is read with no null check.
            textView.setText(mAuth.getCurrentUser().getEmail());
            TextView footer = findViewById(R.id.nav_footer_item);
            footer.setText(df.format(buildDate));

            navigationView.setNavigationItemSelectedListener(this);
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logs the literal text "id" and not the item's id.
        Log.i(TAG, "id");
        if (id == R.id.nav_camera) {
            Intent intent = new Intent(this, EventActivity.class);
            startActivity(intent);
            // finish removes this screen, so pressing Back does not return to it. Settings does
            // not call finish, so Back returns here from it.
            finish();
        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this, MembersActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_update_app) {
            new UpdateTask(this, "https://updates.example/assistants.apk").execute();
        } else if (id == R.id.nav_logout) {
            logout();
        }

        // The drawer is closed after any item, which needs the layout to have a drawer_layout.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void logout() {
        // Signs out of Firebase before the login screen opens, and this screen is finished so Back
        // cannot return to it.
        mAuth.signOut();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
