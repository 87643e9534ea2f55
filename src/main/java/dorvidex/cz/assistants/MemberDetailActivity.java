/*
 * Shows one member's name and phone number and opens the dialer when the number is tapped.
 * onCreate loads data only for the MEMBER_DETAIL action, using the "memberId" extra. loadData
 * listens on that member's node, and every change refreshes the title and phone text. ButterKnife
 * binds the phone view and routes its clicks to submit. The listener is removed in onDestroy.
 */
package dorvidex.cz.assistants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import dorvidex.cz.assistants.model.Member;

public class MemberDetailActivity extends AppCompatActivity {

    /**
     * onCreate loads the member only when the intent carries this action.
     */
    public static final String MEMBER_DETAIL = "dorvidex.cz.assistants.actions.MEMBER_DETAIL";
    private static final String TAG = MemberDetailActivity.class.getName();

    private Context context;

    private Member member;

    private Query memberRef;
    private ValueEventListener memberListener;

    /**
     * Filled in by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.phone)
    TextView phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);

        // Must run after setContentView, because the binding looks up R.id.phone in the inflated
        // layout.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;

        Intent intent = getIntent();
        if(intent.getAction().equals(MEMBER_DETAIL)){
            loadData(intent.getStringExtra("memberId"));
        }
    }

    private void loadData(String memberId) {
        // The members path is the same for every year, so the default-year instance is enough.
        memberRef = Data.getInstance().getMembersRef().child(memberId);
        memberListener = memberRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.i(TAG, dataSnapshot.getKey());

                        member = Data.getInstance().getMember(dataSnapshot);

                        Log.i(TAG, member.getName());
                        getSupportActionBar().setTitle(member.getName());
                        // The up arrow is handled by onSupportNavigateUp, which finishes the
                        // activity.
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setDisplayShowHomeEnabled(true);
                        phoneNumber.setText(member.getPhoneNumber());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only when loadData ran, which happens only for the MEMBER_DETAIL
        // action.
        if (memberListener != null) {
            memberRef.removeEventListener(memberListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Does nothing until the first onDataChange has set member.
     */
    @OnClick(R.id.phone)
    public void submit(View view) {

        if(member != null && member.getPhoneNumber() != null && !member.getPhoneNumber().isEmpty()) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + member.getPhoneNumber()));
            startActivity(callIntent);
        }
    }
}
