package com.syletia.ygcommunity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class FamilyTest extends AppTest {
    @Test
    public void hubShowsVerifiedName() {
        Activity hub = signIn(VERIFIED);
        assertEquals("张伟", text(hub, R.id.name));
    }
}
