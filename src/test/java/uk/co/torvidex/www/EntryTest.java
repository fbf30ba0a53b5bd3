/*
 * Drives the entry screens through Robolectric against the stub server that AppCase starts: the
 * home screen's two buttons, sign up, sign in, and a refused password. Each test builds its
 * screen, types into the fields and presses submit. It then reads the outcome from the dialog
 * text, the next started activity, the shared singleton or the default shared preferences.
 */
package uk.co.torvidex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.torvidex.www.misc.Singleton;
import uk.co.torvidex.www.security.HomeActivity;
import uk.co.torvidex.www.security.SignInActivity;
import uk.co.torvidex.www.security.SignUpActivity;

/** Jobs 1 to 3: home, sign up, sign in. */
public class EntryTest extends AppCase {

    @Test
    public void homeButtonsOpenSignInAndSignUp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // next consumes the started intent it checks, so the second press below is matched against
        // a fresh entry and not the sign-in intent still in the queue.
        home.findViewById(R.id.btnSignIn).performClick();
        next(home, SignInActivity.class);
        home.findViewById(R.id.btnSignUp).performClick();
        next(home, SignUpActivity.class);
    }

    @Test
    public void homeSignsAStoredMemberInAndLoadsAll() throws Exception {
        // Signing in writes the member's credentials to preferences. Clearing the singleton right
        // after leaves those preferences as the only state the home screen can start from.
        signIn();
        Singleton.getInstance().clear();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // peek, not get, so the intent stays queued for next on the following line.
        assertTrue(shadowOf(home).peekNextStartedActivity().getBooleanExtra("LOAD_ALL", false));
        next(home, MainActivity.class);
        // loginMember is filled by background work after MainActivity opens, so it is polled
        // instead of read at once.
        waitFor(() -> Singleton.getInstance().getData().loginMember != null);
        assertEquals("demo@example.com", Singleton.getInstance().getData().header.email);
    }

    /**
     * Fills in and submits the sign-up form without waiting. Callers read the outcome through
     * dialogText.
     */
    private static SignUpActivity signUp(String name, String email, String password) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.txtSignUpName)).setText(name);
        ((EditText) signUp.findViewById(R.id.txtSignUpEmail)).setText(email);
        ((EditText) signUp.findViewById(R.id.txtSignUpPassword)).setText(password);
        signUp.findViewById(R.id.btnSignUpSubmit).performClick();
        return signUp;
    }

    @Test
    public void signUpRegistersANewMemberAndRefusesATakenEmail() throws Exception {
        SignUpActivity signUp = signUp("Sam New", "sam@example.com", "secret12");
        assertEquals("You are registered, please sign in.", dialogText());
        // confirm presses the dialog's positive button, and that press is what leads to the
        // sign-in screen being started.
        confirm();
        next(signUp, SignInActivity.class);
        assertNotNull(signIn("sam@example.com", "secret12"));

        // Same email with a different name and password, so only the email can cause the refusal.
        signUp("Sam Again", "sam@example.com", "other123");
        assertEquals("This email address is already registered, please sign in", dialogText());
    }

    @Test
    public void signInStoresTheMemberAndOpensTheMainScreen() throws Exception {
        MainActivity main = signIn();
        // The organisation id and feature list are stored alongside the typed credentials, along
        // with JSON texts matched here only on a fragment each.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("demo@example.com", prefs.getString("MEMBER_EMAIL", ""));
        assertEquals("demo1234", prefs.getString("MEMBER_PASSWORD", ""));
        assertEquals("1001", prefs.getString("MEMBER_ORGID", ""));
        assertEquals("1,2,3,4,5,7", prefs.getString("MEMBER_CLIENTFEATURE", ""));
        assertTrue(prefs.getString("KAPPTURE_LOGINMEMBER", "").contains("token"));
        assertTrue(prefs.getString("KAPPTURE_ACCOUNT", "").contains("Cashless Account"));
    }

    @Test
    public void aWrongPasswordShowsTheServersReason() throws Exception {
        // Built by hand and not through signIn, since signIn waits for a main screen that a failed
        // sign-in never starts.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.txtSignInEmail)).setText("demo@example.com");
        ((EditText) signIn.findViewById(R.id.txtSignInPassword)).setText("wrong");
        signIn.findViewById(R.id.btnSignInSubmit).performClick();
        assertEquals("The password is not correct", dialogText());
    }
}
