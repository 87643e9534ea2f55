/*
 * Chooses between the sign-in form and the event screen. onCreate first copies the stored year
 * setting into Data. It then asks FirebaseAuth for a current user and, if there is one, forwards
 * at once without inflating the layout. Otherwise signIn checks the two fields locally and passes
 * them to Firebase's e-mail and password sign-in. That call's asynchronous result either forwards
 * or leaves the form open with a toast. openEvents is the one way out, and it always finishes this
 * screen.
 */
package dorvidex.cz.assistants;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The app's start: signs an assistant in with e-mail and password, then opens the day's event. A
 * user who is signed in already goes straight on.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getName();

    /**
     * Set in onCreate before the signed-in check, then reused by signIn.
     */
    private FirebaseAuth mAuth;
    /**
     * Assigned only when the form is shown; signIn runs only from that form's button, so it never
     * sees these unset.
     */
    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The year chosen in settings applies from every start on.
        Data.setDefault(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(SettingsActivity.YEAR, Data.getSelectedYear()));

        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            openEvents();
            return;
        }

        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String mail = email.getText().toString();
        String pass = password.getText().toString();
        // Checked in order: when both are empty only the e-mail field gets the error, and Firebase
        // is not called.
        if (mail.isEmpty()) {
            email.setError(getString(R.string.field_required));
            return;
        }
        if (pass.isEmpty()) {
            password.setError(getString(R.string.field_required));
            return;
        }
        // Completes later; the listener alone decides whether to leave this screen.
        mAuth.signInWithEmailAndPassword(mail, pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, task.getResult().getUser().getEmail());
                    openEvents();
                } else {
                    // Failure leaves the typed values in place, so the user can try again.
                    Toast.makeText(LoginActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void openEvents() {
        startActivity(new Intent(this, EventActivity.class));
        // Finishing removes the sign-in screen, so Back from the event screen does not return to
        // it.
        finish();
    }
}
