package com.dalsatro;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.print.*;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import app.util.*;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.junit.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

public class DeviceTest extends AppTestBase {
    static final long T = 1700000000000L;

    public static class P extends ContentProvider {
        static MatrixCursor cur(String cols, Object... cells) {
            String[] c = cols.split(",");
            MatrixCursor m = new MatrixCursor(c);
            for (int i = 0; i < cells.length; i += c.length) m.addRow(Arrays.copyOfRange(cells, i, i + c.length));
            return m;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            String q = u.getPath();
            if (q.equals("/calls")) return cur("name,number,date", "Ann", "555-1", T + 2000, "Ann", "555-1", T + 1500, "Bob", "555-2", T + 1000, "Cy", "555-3", T);
            if (q.endsWith("/phones")) return cur("data1", "555-1", "555-2", "555-3", "555-4");
            if (q.endsWith("/emails")) return cur("data1", "a@x.example");
            if (q.endsWith("/postals")) return cur("data4,data7,data8,data9,data10", "1 Main St\nApt 2", "Oslo", "OS", "0150", "NO");
            return q.endsWith("Zed") ? cur("_id") : cur("_id,display_name,has_phone_number", "1", "Ann", "1");
        }

        public String getType(Uri u) { return u.getPath().endsWith(".png") ? "image/png" : "text/plain"; }
        public boolean onCreate() { return true; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Implements(PrintManager.class)
    public static class PrintSpy {
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter a, PrintAttributes at) {
            job = name;
            return null;
        }
    }

    @Before
    public void setUp() {
        launch();
        shadowOf(activity).clearNextStartedActivities();
        P p = new P();
        for (String a : new String[]{"com.android.contacts", "call_log", "f"}) ShadowContentResolver.registerProviderInternal(a, p);
    }

    private void grant(String... p) {
        shadowOf(activity.getApplication()).grantPermissions(p);
    }

    private ShadowLocationManager lm() {
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location loc(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    private static void wait6s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
    }

    private Intent started() {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void getLocationGivesFixOnceOrFalseWithoutPermission() {
        assertFalse(gw.getLocation("cb"));
        grant(ACCESS_FINE_LOCATION);
        lm().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc(3, 4));
        assertTrue(gw.getLocation("cb"));
        lm().simulateLocation(loc(1.5, 2.5));
        assertEquals("cb(1.5, 2.5);;", lastJs());
        wait6s();
        lm().simulateLocation(loc(7, 8));
        assertEquals("cb(1.5, 2.5);;", lastJs());
    }

    @Test
    public void getLocationTimesOutToLastKnownOrNothing() {
        grant(ACCESS_FINE_LOCATION);
        assertTrue(gw.getLocation("cb"));
        wait6s();
        assertEquals("cb();;", lastJs());
        lm().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc(3, 4));
        gw.getLocation("cb");
        wait6s();
        assertEquals("cb(3.0, 4.0);;", lastJs());
    }

    @Test
    public void takeAPictureGivesScaledJpegOrCancels() {
        gw.takeAPicture("ok", "no");
        Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
        shadowOf(activity).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888)));
        String js = lastJs();
        assertTrue(js.startsWith("ok('data:image/jpeg;base64,"));
        byte[] jpg = Base64.decode(js.substring(27, js.length() - 4), 0);
        Bitmap b = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertEquals("1000x250", b.getWidth() + "x" + b.getHeight());
        shadowOf(activity).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertEquals("no();;", lastJs());
    }

    @Test
    public void uploadFileGivesPickedFileWithItsTypeAndUndecodableImageAsIs() {
        gw.uploadFile("ok", "no");
        Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + "*/*", i.getAction() + i.getType());
        Uri u = Uri.parse("content://f/a");
        shadowOf(activity.getContentResolver()).registerInputStream(u, new ByteArrayInputStream("hi".getBytes()));
        shadowOf(activity).receiveResult(i, Activity.RESULT_OK, new Intent().setData(u));
        assertEquals("ok('data:text/plain;base64,aGk=');;", lastJs());
        Uri png = Uri.parse("content://f/b.png");
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(activity.getContentResolver()).registerInputStream(png, new ByteArrayInputStream("hi".getBytes()));
        shadowOf(activity).receiveResult(i, Activity.RESULT_OK, new Intent().setData(png));
        assertEquals("ok('data:image/jpeg;base64,aGk=');;", lastJs());
    }

    @Test
    public void downloadBlobSavesAndOpensInlineElseToasts() throws Exception {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        gw.downloadBlob("a.txt", "data:text/plain;base64,aGk=", true);
        Intent v = started();
        assertEquals("hi", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
        assertEquals(Intent.ACTION_VIEW + "text/plain", v.getAction() + v.getType());
        assertEquals(Uri.fromFile(new File(dir, "a.txt")), v.getData());
        gw.downloadBlob("b.txt", "aGk=", false);
        assertNull(started());
        assertEquals("Saved b.txt", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "b.txt").exists());
    }

    @Test
    public void getContactsGivesProviderContactsAsJson() {
        assertNull(gw.getContacts("", false, "", 9));
        grant(READ_CONTACTS);
        assertEquals("[{ \"externalId\": \"1\", \"name\": \"Ann\", \"email\": \"a@x.example\", \"tel1\": \"555-1\", \"tel2\": \"555-2\", \"tel3\": \"555-3\", \"addressLine1\": \"1 Main St\", \"addressLine2\": \"Apt 2\", \"city\": \"Oslo\", \"state\": \"OS\", \"zipCode\": \"0150\", \"country\": \"NO\" }]",
                gw.getContacts("", false, "", 9));
        assertEquals("[{ \"externalId\": \"1\", \"name\": \"Ann\" }]", gw.getContacts("Ann", true, "", 9));
        assertEquals("[]", gw.getContacts("Zed", false, "", 9));
    }

    @Test
    public void getRecentsGivesLatestDistinctNumbers() throws Exception {
        assertNull(gw.getRecents(2));
        grant(READ_CALL_LOG);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("[{ \"name\": \"Ann\", \"phone\": \"555-1\", \"date\": \"" + f.format(new Date(T + 2000))
                + "\" },{ \"name\": \"Bob\", \"phone\": \"555-2\", \"date\": \"" + f.format(new Date(T + 1000)) + "\" }]", gw.getRecents(2));
        assertEquals(3, new JSONArray(gw.getRecents(9)).length());
    }

    @Test
    public void sendBySmsCutsTextKeepingAttachment() {
        gw.sendBySMS("555", "b".repeat(200), "http://x.example/q");
        Intent i = started();
        assertEquals(Intent.ACTION_SENDTO + "smsto:555", i.getAction() + i.getDataString());
        assertEquals("b".repeat(141) + " http://x.example/q", i.getStringExtra("sms_body"));
        gw.sendBySMS("555", "hi", "a");
        assertEquals("hi a", started().getStringExtra("sms_body"));
    }

    @Test
    public void askPermissionsAsksAndAnswers() {
        gw.askPermissions("CAMERA,READ_CONTACTS,WRITE_EXTERNAL_STORAGE", "cb");
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        assertEquals(204, r.requestCode);
        assertArrayEquals(new String[]{CAMERA, READ_CONTACTS}, r.requestedPermissions);
        activity.onRequestPermissionsResult(204, r.requestedPermissions, new int[]{0, 0});
        assertEquals("cb(true, true);;", lastJs());
        gw.askPermissions("CAMERA", "cb");
        activity.onRequestPermissionsResult(204, r.requestedPermissions, new int[]{0, -1});
        assertEquals("cb(false, true);;", lastJs());
        gw.checkPermissions("CAMERA", "has");
        assertEquals("has(false);;", lastJs());
        grant(CAMERA, READ_CONTACTS);
        gw.askPermissions("CAMERA, READ_CONTACTS", "cb2");
        assertEquals("cb2(true, false);;", lastJs());
        gw.checkPermissions("CAMERA, READ_CONTACTS", "has");
        assertEquals("has(true);;", lastJs());
    }

    @Test
    public void persistenceSurvivesRestart() {
        gw.setPersistence("k", "v");
        launch();
        assertEquals("v", gw.getPersistence("k"));
        assertEquals("", gw.getPersistence("x"));
    }

    @Test
    @Config(shadows = PrintSpy.class)
    public void printSettingsGoBackAndPlainAnswers() {
        gw.print("Quote");
        idle();
        assertEquals("Quote", PrintSpy.job);
        gw.openOSAppSettings();
        Intent s = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + "package:com.dalsatro", s.getAction() + s.getDataString());
        gw.goBack();
        idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(Build.VERSION.RELEASE, gw.androidVersionRelease());
        assertEquals("v1", gw.apiVersion());
        assertTrue(gw.isAndroid() && gw.isApp());
    }

    @Test
    public void timeFormatGivesMinutesAndSeconds() {
        assertEquals("02:05", TimeFormat.formatMillis(125000));
        assertEquals("02:05", TimeFormat.formatMillis(3725000));
    }

    @Test
    public void deviceInfoNamesAppVersion() {
        String s = DeviceInfo.buildDeviceInfo(activity);
        assertTrue(s.startsWith("\nModel: ") && s.endsWith("\nApp version: 1.0\n\n"));
    }
}
