/*
 * Shows the member list in one of two modes picked from the launching intent: a chooser that
 * returns the picked members, or a browsable list with points that opens a member's detail screen.
 * Both modes use one MembersAdapter bound to the members ordered by name. The chooser gives it no
 * comparator and a multiple-choice row, and the browser gives it a points comparator and a custom
 * row. As rows are drawn, populateView records which member sits at each shown position in
 * members, and the click handlers and the save action read from that map. The options menu drives
 * a name search and a three-step sex filter on the adapter, and onDestroy releases its listener.
 */
package dorvidex.cz.assistants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.gson.Gson;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import dorvidex.cz.assistants.model.EventType;
import dorvidex.cz.assistants.model.Member;
import dorvidex.cz.assistants.model.MemberPointsComparator;

public class MembersActivity extends BaseActivity {
    private static final String TAG = MembersActivity.class.getName();
    public static final String MEMBER_CHOOSE_ACTION = "dorvidex.cz.assistants.actions.MEMBER_CHOOSE_ACTION";
    public static final int MEMBER_CHOOSE_REQUEST = 1;
    /**
     * Set once in onCreate before the adapter and menu are built; it decides the row layout, the
     * comparator, the click handler and which menu is inflated.
     */
    private boolean chooseMode = false;
    private MembersAdapter listAdapter;
    /**
     * Kept in step with the size of selectedMembers and shown in the action bar title; only the
     * chooser's click handler changes it.
     */
    private int countOfSelect = 0;
    /**
     * Maps a position in the adapter's shown list to the member last drawn there. It is filled by
     * populateView, so a position maps to a member only once its row has been drawn, and an entry
     * is overwritten when another member is drawn at that position.
     */
    private HashMap<Integer, Member> members = new HashMap<>();
    /**
     * Picked members keyed by list position; the linked map keeps the order of picking, which Gson
     * follows when it writes the result JSON.
     */
    private LinkedHashMap<Integer, Member> selectedMembers = new LinkedHashMap<>();
    /**
     * Ids of members that may not be picked; stays null unless the chooser intent carries the
     * disabledMember extra, and while it is null no row's enabled state is touched.
     */
    private HashMap<String, Member> disabledMembers;
    /**
     * Kept from onCreateOptionsMenu so that each sex filter item can make the next one visible
     * later.
     */
    private Menu menu;
    private Set<String> lekce;
    private Set<String> kolony;
    private SearchView searchView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        Intent rootIntent = getIntent();

        // Only an intent with MEMBER_CHOOSE_ACTION opens the chooser; any other action, or none,
        // opens the browsable list and runs init.
        if (rootIntent.getAction() != null && rootIntent.getAction().equals(MEMBER_CHOOSE_ACTION)) {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Home shows as up in the chooser, and onOptionsItemSelected finishes on it without
            // setting a result.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (rootIntent.hasExtra("disabledMember")) {
                // The extra is cast unchecked to a list of members; only their ids are kept, as
                // map keys for the lookup in populateView.
                List<Member> extra = (List<Member>) rootIntent.getSerializableExtra("disabledMember");
                disabledMembers = new HashMap<>();
                for (Member member : extra) {
                    disabledMembers.put(member.getId(), member);
                }
            }
            chooseMode = true;
        } else {
            init();
        }

        DatabaseReference memberRef = Data.getInstance().getMembersRef();

        ListView listView = findViewById(R.id.list_view);
        // Rows arrive ordered by name; in browse mode the adapter re-sorts them with the points
        // comparator after each change.
        Query ref = memberRef.orderByChild("name");
        Comparator activeComparator;
        int activeLayout;
        if (chooseMode) {
            activeComparator = null;
            activeLayout = android.R.layout.simple_list_item_multiple_choice;
        } else {
            activeComparator = new MemberPointsComparator();
            activeLayout = R.layout.member_row;
        }
        listAdapter = new MembersAdapter(this, Member.class, activeLayout, ref, activeComparator) {
            @Override
            protected void populateView(View v, Member model, int position) {
                Log.i(TAG, model.toString());
                Log.i(TAG, v.getClass().getName());
                // Records which member sits at this shown position so the click handlers can find
                // it.
                members.put(position, model);
                // An exact class match marks the chooser's single-text row; any other view is
                // taken as a member_row and filled through its name and points children.
                if (v.getClass() == AppCompatCheckedTextView.class) {
                    ((TextView) v).setText(model.getName());
                    if (disabledMembers != null) {
                        if (disabledMembers.containsKey(model.getId())) {
                            v.setEnabled(false);
                        } else {
                            v.setEnabled(true);
                        }
                    }
                } else {
                    ((TextView) v.findViewById(R.id.name)).setText(model.getName());
                    // Shows n/a when the member has no points map or no total for the selected
                    // year. Otherwise, totals of 5 for EventType.LEKCE, 12 for KOLONA and 17
                    // overall format as "  5 |  12 ||    17", padded to widths 3, 3 and 6.
                    if (model.getSumOfPoints()==null || model.getSumOfPoints().get(Data.getSelectedYear())==null) {
                        ((TextView) v.findViewById(R.id.points)).setText("n/a");
                    } else {
                        ((TextView) v.findViewById(R.id.points)).setText(String.format(Locale.FRANCE, "%3d | %3d ||%6d",model.getSumOfPoints(Data.getSelectedYear(),EventType.LEKCE), model.getSumOfPoints(Data.getSelectedYear(),EventType.KOLONA), model.getSumOfPoints(Data.getSelectedYear())));
                    }
                }
            }
        };

        listView.setAdapter(listAdapter);
        if (chooseMode) {
            // Multiple choice lets the list draw a check on each clicked row; the picks themselves
            // are tracked in selectedMembers.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Disabled rows ignore clicks, so members listed in disabledMember can't be
                    // picked.
                    if (view.isEnabled()) {
                        // A second click on the same position unpicks it. Example: clicks on
                        // positions 2, 5 and 2 leave only 5 picked and a count of 1.
                        if (selectedMembers.containsKey(position)) {
                            selectedMembers.remove(position);
                            countOfSelect--;
                        } else {
                            selectedMembers.put(position, members.get(position));
                            countOfSelect++;
                        }
                        getSupportActionBar().setTitle("Vybráno " + countOfSelect);
                    }
                }
            });
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view.isEnabled()) {
                        // The member comes from the position map, and its id is passed to the
                        // detail screen as memberId.
                        Member newMember = members.get(position);
                        Log.i(TAG, newMember.getName());
                        Intent intent = new Intent(getBaseContext(), MemberDetailActivity.class);
                        intent.setAction(MemberDetailActivity.MEMBER_DETAIL);
                        intent.putExtra("memberId", newMember.getId());
                        startActivity(intent);
                    }
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        this.menu = menu;
        // The chooser gets only its own menu with the save action; search and sex filters exist
        // only in browse mode.
        if (chooseMode) {
            inflater.inflate(R.menu.member_choose_menu, menu);
        } else {
            inflater.inflate(R.menu.member_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                searchView.setQueryHint("Hledat");
                searchView.setMaxWidth(2129960);
                // listening to search query text change
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit to the default handling; filtering has
                        // already happened while typing.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // filter list when text is changed
                        Log.i("onqueryTextChange", query);
                        // Each change rebuilds the shown list from all members, so it replaces any
                        // sex filter in effect; an empty query shows everyone.
                        listAdapter.filter(query);
                        return false;
                    }
                });
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Action on click on menu items
        switch (item.getItemId()) {
            // The three sex items form a cycle in which each one filters, hides itself and shows
            // the next: all passes 0, male passes 1, female passes 2. Each sex filter also
            // rebuilds from all members and drops a name search.
            case R.id.action_sex_all:
                Log.i(TAG, "all");
                listAdapter.filterSex(0);
                item.setVisible(false);
                menu.findItem(R.id.action_sex_male).setVisible(true);
                break;
            case R.id.action_sex_male:
                Log.i(TAG, "male");
                listAdapter.filterSex(1);
                item.setVisible(false);
                menu.findItem(R.id.action_sex_female).setVisible(true);
                break;
            case R.id.action_sex_female:
                Log.i(TAG, "female");
                listAdapter.filterSex(2);
                item.setVisible(false);
                menu.findItem(R.id.action_sex_all).setVisible(true);
                break;
            // Returns the picks as JSON under selectedMembers with RESULT_OK; Gson writes the
            // integer position keys as strings, such as "5".
            case R.id.action_save:
                Log.i(TAG, selectedMembers.size() + "");
                Intent intent = new Intent();
                Gson gson = new Gson();
                String json = gson.toJson(selectedMembers);
                intent.putExtra("selectedMembers", json);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            // Up finishes with no result set, so a caller waiting for a result sees it as
            // cancelled.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }

        // The save and filter cases also pass the item on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter listens to the members until the screen ends.
        listAdapter.cleanup();
    }
}
