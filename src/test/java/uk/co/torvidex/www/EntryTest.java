package uk.co.torvidex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.torvidex.www.security.HomeActivity;
import uk.co.torvidex.www.security.SignInActivity;
import uk.co.torvidex.www.security.SignUpActivity;

/** Jobs 1 to 3: home, sign up, sign in. */
public class EntryTest extends AppCase {

    @Test
    public void homeButtonsOpenSignInAndSignUp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnSignIn).performClick();
        next(home, SignInActivity.class);
        home.findViewById(R.id.btnSignUp).performClick();
        next(home, SignUpActivity.class);
    }

    @Test
    public void signInStoresTheMemberAndOpensTheMainScreen() throws Exception {
        MainActivity main = signIn();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("demo@example.com", prefs.getString("MEMBER_EMAIL", ""));
        assertEquals("demo1234", prefs.getString("MEMBER_PASSWORD", ""));
        assertEquals("1001", prefs.getString("MEMBER_ORGID", ""));
        assertEquals("1,2,3,4,5,7", prefs.getString("MEMBER_CLIENTFEATURE", ""));
        assertTrue(prefs.getString("KAPPTURE_LOGINMEMBER", "").contains("token"));
    }
}
