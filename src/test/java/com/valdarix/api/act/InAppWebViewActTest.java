/*
 * Tests InAppWebViewAct under Robolectric. The activity is started with a url extra, the
 * CustomWebView is taken from its layout, and the test checks the first load, link handling
 * through the web view's client, and the back key. finishLoading replaces the web view's engine
 * with a proxy so the page counts as fully loaded.
 */
package com.valdarix.api.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valdarix.api.utils.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class InAppWebViewActTest {

    /** Robolectric's web view never finishes a page: its engine now says 100 % loaded. */
    private static void finishLoading(WebView web) throws Exception {
        // The private mProvider field is swapped for a dynamic proxy of WebViewProvider. The proxy
        // answers getProgress with 100 and passes every other call, with its arguments, to the
        // original engine.
        Object engine = ReflectionHelpers.getField(web, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("getProgress") ? 100 : method.invoke(engine, args)));
    }

    @Test
    public void loadsThePageFollowsLinksInPlaceAndBackGoesBackThenCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppWebViewAct.class)
                .putExtra("url", "http://localhost/a.html");
        InAppWebViewAct act = Robolectric.buildActivity(InAppWebViewAct.class, intent).setup().get();
        // The content root's first child is a column whose third child (index 2) is the web view;
        // a change in the layout's child order breaks this cast.
        ViewGroup column = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        CustomWebView web = (CustomWebView) column.getChildAt(2);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://localhost/a.html", shadowWeb.getLastLoadedUrl());
        // true means the client handled the link itself by loading it in this web view, as the
        // last loaded URL shows.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/b.html"));
        assertEquals("http://localhost/b.html", shadowWeb.getLastLoadedUrl());
        // A link of a scheme that no app opens loads over http.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "game://localhost/game.html"));
        assertEquals("http://localhost/game.html", shadowWeb.getLastLoadedUrl());

        // While the page loads, back only stops it.
        act.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        assertEquals(0, shadowWeb.getGoBackInvocations());
        finishLoading(web);
        // Two history entries allow exactly one step back.
        shadowWeb.pushEntryToHistory("http://localhost/a.html");
        shadowWeb.pushEntryToHistory("http://localhost/b.html");
        // Other keys, such as volume, are left to the system.
        assertFalse(act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        act.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, shadowWeb.getGoBackInvocations());
        // First back on a loaded page goes back one entry and keeps the activity open.
        act.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(act.isFinishing());
        // Second back, with no further step recorded, finishes the activity and clears the web
        // view's history.
        act.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        assertTrue(act.isFinishing());
        assertTrue(shadowWeb.wasClearHistoryCalled());
    }
}
