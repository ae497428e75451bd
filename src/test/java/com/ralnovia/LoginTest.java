package com.ralnovia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralnovia.Activity.Login_Activity;
import com.ralnovia.Activity.MainActivity;

import app.util.AppConstants;

import org.junit.Test;

public class LoginTest extends AppTestCase {
    @Test
    public void loginStoresTheUserAndOpensMainWithTheirFigures() {
        final Login_Activity login = start(Login_Activity.class);
        Activity screen = login;
        type(login.getWindow().getDecorView(), R.id.mobileNumber_editText, "9876543210");
        type(login.getWindow().getDecorView(), R.id.password_editText, "secret123");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertEquals("1", AppConstants.prefs.getString("user_id", null));
        final MainActivity main = next(login, MainActivity.class);
        waitFor(() -> !text(main.getWindow().getDecorView(), R.id.txt_income).equals("0"));
        assertEquals("57,000", text(main.getWindow().getDecorView(), R.id.txt_income));
    }
}
