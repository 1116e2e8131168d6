package com.galredor.qcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void loginKeepsTheUserAndTheSyncFillsSitesAndItems() throws Exception {
        Fixtures.firstLaunch(true);
        try (TestServer server = new TestServer()) {
            server.reply("/api/user", "{\"userid\":\"11\",\"customerid\":\"C1\",\"imagepath\":\"p.jpg\"}")
                    .reply("/api/syncfromserver", "{\"datas\":[{\"siteid\":\"S100\",\"sitename\":\"Alpha\",\"location\":\"North\",\"site_latitude\":\"12.9\",\"site_longitude\":\"77.5\",\"owner_name\":\"Mehta\",\"contact_no\":\"1\",\"radius\":\"100\"}],"
                            + "\"data1\":[{\"duty_starttime\":\"09:00\",\"duty_endtime\":\"18:00\",\"tracking_interval\":\"5\",\"fence_duration\":\"10\"}]}")
                    .reply("/api/syncitem", "{\"datas\":[{\"item_id\":\"1\",\"item_name\":\"Back door\",\"img_title_name\":\"Backdoor\"}]}");
            LoginActivity login = login("field1", "secret1");
            Fixtures.until(login::isFinishing);
            TestServer.Request asked = server.to("/api/user").get(0);
            assertEquals("field1", asked.headers.get("username"));
            assertEquals("secret1", asked.headers.get("password"));
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(login);
            assertEquals("11", pre.getString("userid", ""));
            assertEquals("C1", pre.getString("customerid", ""));
            assertEquals("p.jpg", pre.getString("imagepath", ""));

            Intent next = shadowOf(login).getNextStartedActivity();
            mainActivity main = Robolectric.buildActivity(mainActivity.class, next).setup().get();
            assertEquals(profileInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            Fixtures.until(() -> DatabaseUtils.queryNumEntries(Fixtures.db(), "itemstable") > 0 && DatabaseUtils.queryNumEntries(Fixtures.db(), "trbltckt") > 0);
            assertEquals("11", server.to("/api/syncfromserver").get(0).headers.get("userid"));
            assertEquals("C1", server.to("/api/syncitem").get(0).headers.get("customerid"));
            assertEquals("S100", DatabaseUtils.stringForQuery(Fixtures.db(), "select SiteId from trbltckt", null));
            assertEquals("Backdoor", DatabaseUtils.stringForQuery(Fixtures.db(), "select CamName from itemstable", null));
            assertEquals("5", pre.getString("interval", ""));
        }
    }

    @Test
    public void aRefusalOrAnEmptyFieldKeepsNoUser() throws Exception {
        try (TestServer server = new TestServer()) {
            server.reply("/api/user", "{\"error\":\"Invalid user name or password\"}");
            LoginActivity login = login("field1", "");
            assertEquals("Enter user name and password", ShadowToast.getTextOfLatestToast());
            login = login("field1", "wrong");
            Fixtures.until(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
            assertEquals(1, server.requests.size());
            assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("userid", ""));
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
