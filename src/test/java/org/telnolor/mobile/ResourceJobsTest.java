/*
 * Checks under Robolectric that each kind of resource in the app's R class works the way a caller
 * would use it. Strings must give text, colours must give colour values, drawables must load,
 * menus and layouts must inflate, themes must carry their attributes, and XML and raw files must
 * parse. The shared themed inflater and the menu and XML-root helpers let several tests reuse the
 * same loading steps. The id test links resources together by requiring every R.id value to appear
 * in some inflated layout or menu.
 */
package org.telnolor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One test for each kind of resource that the R classes offer a caller. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {
    /**
     * getAttributeValue matches on namespace URI plus local name, so a bare "accountType" lookup
     * would not find android:accountType.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();
    /**
     * Wrapping the context in XTheme lets layout attributes that point to theme values resolve
     * during inflation.
     */
    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.XTheme));

    @Test
    public void everyStringGivesText() throws Exception {
        for (Field f : R.string.class.getFields()) {
            // A string whose value is empty fails, and the field name is the failure message.
            assertFalse(f.getName(), res.getString(f.getInt(null)).isEmpty());
        }
    }

    @Test
    public void everyValuesArrayHasOneItemPerLabel() {
        // Each label array is shown next to its values array item by item, so equal lengths keep
        // every label paired with exactly one value.
        assertEquals(res.getStringArray(R.array.roster_layout_options).length,
                res.getStringArray(R.array.roster_layout_options_values).length);
        assertEquals(res.getStringArray(R.array.roster_sorting_options).length,
                res.getStringArray(R.array.roster_sorting_options_values).length);
        assertEquals(res.getStringArray(R.array.pref_notification_vibrate_values_entries).length,
                res.getStringArray(R.array.pref_notification_vibrate_values).length);
    }

    @Test
    public void everyColourIsAColour() throws Exception {
        TypedValue value = new TypedValue();
        for (Field f : R.color.class.getFields()) {
            // Passing true follows references, so a colour that aliases another colour is checked
            // by its final value. A file-based colour resource such as a selector resolves to a
            // path string and falls outside the colour-int range.
            res.getValue(f.getInt(null), value, true);
            assertTrue(f.getName(), value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && value.type <= TypedValue.TYPE_LAST_COLOR_INT);
        }
    }

    @Test
    public void everyDrawableLoads() throws Exception {
        for (Field f : R.drawable.class.getFields()) {
            assertNotNull(f.getName(), app.getDrawable(f.getInt(null)));
        }
    }

    @Test
    public void everyMenuInflatesWithTitledItems() throws Exception {
        for (Field f : R.menu.class.getFields()) {
            Menu menu = inflateMenu(f.getInt(null));
            // A menu file with no items also fails.
            assertTrue(f.getName(), menu.size() > 0);
            for (int i = 0; i < menu.size(); i++) {
                CharSequence title = menu.getItem(i).getTitle();
                assertTrue(f.getName() + " item " + i, title != null && title.length() > 0);
            }
        }
    }

    @Test
    public void everyLayoutInflatesAndEveryIdIsInALayoutOrMenu() throws Exception {
        Set<Integer> found = new HashSet<>();
        for (Field f : R.layout.class.getFields()) {
            // A null root needs no parent, but it requires that no layout has a merge root, which
            // LayoutInflater rejects without one.
            collectIds(inflater.inflate(f.getInt(null), null), found);
        }
        for (Field f : R.menu.class.getFields()) {
            Menu menu = inflateMenu(f.getInt(null));
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Group ids count as well, so an id used only as a menu group passes. Items with
                // no group add 0, which no R.id field uses.
                found.add(item.getItemId());
                found.add(item.getGroupId());
            }
        }
        for (Field f : R.id.class.getFields()) {
            // An R.id that no layout or menu defines or uses fails here.
            assertTrue(f.getName(), found.contains(f.getInt(null)));
        }
    }

    @Test
    public void joinRoomDialogLabelsEveryField() {
        ViewGroup dialog = (ViewGroup) inflater.inflate(R.layout.join_room_dialog, null);
        for (int i = 0; i < dialog.getChildCount(); i++) {
            if (dialog.getChildAt(i) instanceof TextView) {
                TextView field = (TextView) dialog.getChildAt(i);
                // Only direct TextView children are checked, which includes subclasses such as
                // EditText. Each one needs either a hint or preset text, and it must have an id,
                // because getResourceEntryName is used for the message.
                assertTrue(res.getResourceEntryName(field.getId()), field.getHint() != null || field.length() > 0);
            }
        }
    }

    @Test
    public void noTitleBarThemeHasNoTitle() {
        TypedArray a = new ContextThemeWrapper(app, R.style.XTheme_Light_NoTitleBar)
                .obtainStyledAttributes(new int[] {android.R.attr.windowNoTitle});
        // The default is false, so a theme that lacks the attribute fails instead of passing.
        assertTrue(a.getBoolean(0, false));
        a.recycle();
    }

    @Test
    public void settingsAndAccountXmlFilesHaveTheirRootsAndAccountType() throws Exception {
        assertEquals("PreferenceScreen", openXml(R.xml.main_preferences).getName());
        assertEquals("PreferenceScreen", openXml(R.xml.account_preferences).getName());
        for (int id : new int[] {R.xml.authenticator, R.xml.syncadapter}) {
            assertEquals("org.telnolor.mobile", openXml(id).getAttributeValue(ANDROID_NS, "accountType"));
        }
    }

    @Test
    public void rawFilesAreAnHtmlPageAndAnEmptyBksTrustStore() throws Exception {
        try (InputStream in = res.openRawResource(R.raw.news_html)) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<html>") && html.contains("</html>"));
        }
        // The BKS keystore type comes from Bouncy Castle, so the provider is passed explicitly
        // instead of being looked up among installed ones.
        KeyStore store = KeyStore.getInstance("BKS", new BouncyCastleProvider());
        try (InputStream in = res.openRawResource(R.raw.trust_store_bks)) {
            store.load(in, null);
        }
        // Zero entries is the expected content of the shipped trust store.
        assertEquals(0, store.size());
    }

    private Menu inflateMenu(int id) {
        // PopupMenu serves only as a source of an empty framework Menu to inflate into. Its anchor
        // view is never attached or shown.
        Menu menu = new PopupMenu(app, new View(app)).getMenu();
        new MenuInflater(app).inflate(id, menu);
        return menu;
    }

    private XmlResourceParser openXml(int id) throws Exception {
        XmlResourceParser parser = res.getXml(id);
        // This skips START_DOCUMENT and anything before the root element, so getName and attribute
        // lookups on the returned parser refer to the root tag. The file therefore needs a root
        // element.
        while (parser.next() != XmlResourceParser.START_TAG) {
        }
        return parser;
    }

    private static void collectIds(View view, Set<Integer> ids) {
        // Views without an id add View.NO_ID, which matches no R.id value, so they cannot make an
        // id test pass.
        ids.add(view.getId());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectIds(group.getChildAt(i), ids);
            }
        }
    }
}
