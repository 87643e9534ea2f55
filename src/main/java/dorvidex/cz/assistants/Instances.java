/*
 * Static holder for one FirebaseAuth and one SharedPreferences, shared across the app. Each getter
 * returns whatever its setter last stored, or null before any set.
 */
package dorvidex.cz.assistants;

import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;

public class Instances {

    private static FirebaseAuth mAuth;

    private static SharedPreferences sharedPreferences;

    public static FirebaseAuth getmAuth() {
        return mAuth;
    }

    public static void setmAuth(FirebaseAuth mAuth) {
        Instances.mAuth = mAuth;
    }


    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static void setSharedPreferences(SharedPreferences sharedPreferences) {
        Instances.sharedPreferences = sharedPreferences;
    }
}
