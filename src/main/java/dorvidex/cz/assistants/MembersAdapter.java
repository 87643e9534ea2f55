/*
 * Serves a list of members from a database query to a ListView, keeping its own copies of the
 * data. A child listener keeps three lists in step: memberListOriginal holds every member,
 * memberList holds the ones now shown, and keys holds the database keys in the query's order. The
 * count, items and views come from memberList, which filter and filterSex rebuild from
 * memberListOriginal and which sort reorders with the optional comparator. Sorting reorders the
 * member lists but not keys, so the listener finds members by the object itself through indexOf
 * and remove. Subclasses fill each row in populateView, and cleanup must be called to detach the
 * listener.
 */
package dorvidex.cz.assistants;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dorvidex.cz.assistants.model.Member;

public abstract class MembersAdapter extends FirebaseListAdapter<Member> {
    /**
     * Members now shown, as chosen by the last filter; getCount, getItem and getView read only
     * this list.
     */
    private List<Member> memberList = new ArrayList<>();
    /**
     * Every member received, whatever the filter; both filters rebuild memberList from it.
     */
    private List<Member> memberListOriginal = new ArrayList<>();
    /**
     * Database keys in the order the query delivers them; used only to place new and moved
     * children after their previous sibling, and never sorted.
     */
    private List<String> keys = new ArrayList<>();
    private final Query ref;
    private final Class<Member> modelClass;
    private LayoutInflater inflater;
    private ChildEventListener listener;
    /**
     * May be null, in which case both member lists keep the query order.
     */
    private Comparator activeComparator;

    /**
     * @param activity    The activity containing the ListView
     * @param modelClass  Firebase will marshall the data at a location into an instance of a class that you provide
     * @param modelLayout This is the layout used to represent a single list item. You will be responsible for populating an
     *                    instance of the corresponding view with the data from an instance of modelClass.
     * @param ref         The Firebase location to watch for data changes.
     */
    public MembersAdapter(final Activity activity, final Class modelClass, final int modelLayout, Query ref, Comparator activeComparator) {
        super(activity, modelClass, modelLayout, ref);
        this.ref = ref;
        this.modelClass = modelClass;
        this.activeComparator = activeComparator;
        this.inflater = activity.getLayoutInflater();

        // A listener of its own on the same query; the reference is kept so that cleanup can
        // remove it.
        this.listener = this.ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Member model = dataSnapshot.getValue(MembersAdapter.this.modelClass);
                String key = dataSnapshot.getKey();

                // A null previous key means the child comes first in the query order, so all three
                // lists get it at index 0.
                if (previousChildName == null) {
                    MembersAdapter.this.memberList.add(0, model);
                    MembersAdapter.this.memberListOriginal.add(0, model);
                    MembersAdapter.this.keys.add(0, key);
                } else {
                    // Otherwise it goes right after its previous sibling. Example: with keys [a,
                    // b, c] and d after b, previousIndex is 1 and nextIndex is 2, which is not the
                    // size 3, so d is inserted at 2, giving [a, b, d, c].
                    int previousIndex = MembersAdapter.this.keys.indexOf(previousChildName);
                    int nextIndex = previousIndex + 1;
                    if (nextIndex == MembersAdapter.this.keys.size()) {
                        MembersAdapter.this.memberList.add(model);
                        MembersAdapter.this.memberListOriginal.add(model);
                        MembersAdapter.this.keys.add(key);
                    } else {
                        // A filtered memberList can be shorter than keys, so its index is clamped
                        // to its size; the new member is shown even if the active filter would
                        // hide it.
                        MembersAdapter.this.memberList.add(Math.min(nextIndex, MembersAdapter.this.memberList.size()), model);
                        MembersAdapter.this.memberListOriginal.add(nextIndex, model);
                        MembersAdapter.this.keys.add(nextIndex, key);
                    }
                }

                // Sorting after each insert keeps the points order once the member has been
                // placed, and notifyDataSetChanged then redraws the list.
                sort();

                notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Member newModel = dataSnapshot.getValue(MembersAdapter.this.modelClass);
                // The lists may be sorted by points and filtered, so a member is found by itself.
                int index = MembersAdapter.this.memberList.indexOf(newModel);
                if (index >= 0) {
                    MembersAdapter.this.memberList.set(index, newModel);
                }
                MembersAdapter.this.memberListOriginal.set(MembersAdapter.this.memberListOriginal.indexOf(newModel), newModel);
                sort();
                notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                String key = snapshot.getKey();
                Member model = snapshot.getValue(MembersAdapter.this.modelClass);
                // The key is removed by position but the members by value, since sorting may have
                // moved them away from that position.
                int index = MembersAdapter.this.keys.indexOf(key);
                MembersAdapter.this.keys.remove(index);
                MembersAdapter.this.memberList.remove(model);
                MembersAdapter.this.memberListOriginal.remove(model);
                notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                String key = dataSnapshot.getKey();
                Member newModel = dataSnapshot.getValue(MembersAdapter.this.modelClass);
                int index = MembersAdapter.this.keys.indexOf(key);
                // The result of remove records whether the member was shown before the move, which
                // decides at the end whether it stays shown.
                boolean shown = MembersAdapter.this.memberList.remove(newModel);
                MembersAdapter.this.memberListOriginal.remove(newModel);
                // The key is taken out before the previous sibling is looked up, so the new index
                // counts from the list without it.
                MembersAdapter.this.keys.remove(index);
                if (previousChildName == null) {
                    MembersAdapter.this.memberList.add(0, newModel);
                    MembersAdapter.this.memberListOriginal.add(0, newModel);
                    MembersAdapter.this.keys.add(0, key);
                } else {
                    int previousIndex = MembersAdapter.this.keys.indexOf(previousChildName);
                    int nextIndex = previousIndex + 1;
                    if (nextIndex == MembersAdapter.this.keys.size()) {
                        MembersAdapter.this.memberList.add(newModel);
                        MembersAdapter.this.memberListOriginal.add(newModel);
                        MembersAdapter.this.keys.add(key);
                    } else {
                        MembersAdapter.this.memberList.add(Math.min(nextIndex, MembersAdapter.this.memberList.size()), newModel);
                        MembersAdapter.this.memberListOriginal.add(nextIndex, newModel);
                        MembersAdapter.this.keys.add(nextIndex, key);
                    }
                }
                // A member that a filter hides stays hidden, and a list sorted by points stays so.
                if (!shown) {
                    MembersAdapter.this.memberList.remove(newModel);
                }
                sort();
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e("FirebaseListAdapter", "Listen was cancelled, no more updates will occur");
            }
        });

    }

    // Keeps every member and the shown ones in the active comparator's order; the chooser has none
    private void sort() {
        if (activeComparator != null) {
            Collections.sort(memberListOriginal, activeComparator);
            Collections.sort(memberList, activeComparator);
        }
    }

    // Filters members by name
    public void filter(String charText) {
        memberList.clear();
        // An empty query restores every member; otherwise matching is a case-insensitive substring
        // test on the name, so "an" matches both "Jana" and "ANNA".
        if (charText.isEmpty()) {
            memberList.addAll(memberListOriginal);
        } else {
            for (Member member : memberListOriginal) {
                if (member.getName().toLowerCase().contains(charText.toLowerCase())) {
                    memberList.add(member);
                }
            }
        }
        notifyDataSetChanged();
    }

    // 0 shows all members, otherwise only members of the given sex
    public void filterSex(int sex) {
        // Clearing first means this filter replaces a name filter rather than adding to it.
        memberList.clear();
        if (sex == 0) {
            memberList.addAll(memberListOriginal);
        } else {
            for (Member member : memberListOriginal) {
                if (member.getSex() == sex) {
                    memberList.add(member);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void cleanup() {
        // Besides the superclass cleanup, the adapter's own listener is removed and all three
        // lists are emptied, so the adapter shows nothing afterwards.
        super.cleanup();
        this.ref.removeEventListener(this.listener);
        this.memberList.clear();
        this.memberListOriginal.clear();
        this.keys.clear();
    }

    @Override
    public int getCount() {
        return this.memberList.size();
    }

    @Override
    public Member getItem(int i) {
        return this.memberList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the shown position, so it changes whenever filtering or sorting moves a
        // member.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is, so populateView must set every field it shows, or old
        // values stay.
        if (view == null) {
            view = this.inflater.inflate(this.mLayout, viewGroup, false);
        }
        Member member = memberList.get(i);
        // The position passed on is the index in memberList, the filtered and sorted list, not in
        // the query.
        this.populateView(view, member, i);
        return view;
    }

    @Override
    protected abstract void populateView(View v, Member model, int position);
}
