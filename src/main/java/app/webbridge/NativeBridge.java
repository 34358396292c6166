package app.webbridge;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalsatro.notification.GetCostFirebaseMessagingService;
import com.dalsatro.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.plaid.link.Plaid;
import com.plaid.link.configuration.LinkTokenConfiguration;

import components.BillingManager;
import components.BlobDownloader;
import features.LocationPoller;
import features.LocationSink;
import components.Logger;
import notifier.NotificationPayload;
import notifier.NotificationDisplayer;
import components.PhotoCapture;

import com.facebook.login.LoginManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.DebugLogEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.DebugLogStore;
import storage.UrlUtils;

import tracking.GpsTracker;

import util.JsonUtils;
import util.NetworkUtils;

public class NativeBridge {
    public static String downloadName = null;
    public static String blobData = null;
    public static Boolean inlineDownload = true;
    public static String permissionCallback = null;
    private final MainActivity activity;
    private static String inputType = "text";
    private GpsTracker locationTracker;

    public NativeBridge(MainActivity activity) {
        this.activity = activity;
        this.locationTracker = new GpsTracker(activity);
    }

    private void launchReviewFlow(ReviewManager manager, String callback, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            manager.launchReviewFlow(this.activity, reviewInfo).addOnCompleteListener(res -> runCallback(callback, res));
        }
    }

    @JavascriptInterface
    public void askPermissions(String permissions, String callback) {
        boolean usePermissionCallback = false;
        try {
            String[] permissionList = permissions.split(",");
            List<String> newList = new ArrayList<>();
            for (int i = 0; i < permissionList.length; i++) {
                String permission = permissionList[i].trim();
                // WRITE_EXTERNAL_STORAGE is never requested
                if (!permission.equals("WRITE_EXTERNAL_STORAGE"))
                    newList.add(permission);
            }
            permissionList = newList.toArray(new String[0]);
            if (activity.supportsRuntimePermissions()) {
                for (int i = 0; i < permissionList.length; i++) {
                    permissionList[i] = permissionList[i].trim();
                    permissionList[i] = "android.permission." + permissionList[i].trim();
                }
                if (requestPermissions(permissionList, 204)) {
                    activity.evaluateJs(callback + "(true, false);");
                    return;
                } else {
                    permissionCallback = callback;
                    usePermissionCallback = true;
                }
            }
        } catch (Throwable e) {
            callback += "(true, false);";
            activity.evaluateJs(callback);
            throw e;
        }
        if (!usePermissionCallback) {
            callback += "(true, false);";
            activity.evaluateJs(callback);
        }
    }

    @JavascriptInterface
    public String androidVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    @JavascriptInterface
    public void buyProduct(String productId, String obfuscatedAccountId) {
        BillingManager.getInstance(activity).purchase(productId, obfuscatedAccountId);
    }

    @JavascriptInterface
    public void checkPermissions(String permissions, String callback) {
        boolean usePermissionCallback = false;
        try {
            String[] permissionList = permissions.split(",");
            if (activity.supportsRuntimePermissions()) {
                for (int i = 0; i < permissionList.length; i++) {
                    permissionList[i] = "android.permission." + permissionList[i].trim();
                }
                boolean hasPermission = hasPermissions(activity, permissionList);
                activity.evaluateJs(callback + "(" + (hasPermission ? "true" : "false") + ");");
                usePermissionCallback = true;
            }
        } catch (Throwable e) {
            callback += "(true);";
            activity.evaluateJs(callback);
            throw e;
        }
        if (!usePermissionCallback) {
            callback += "(true);";
            activity.evaluateJs(callback);
        }
    }

    @JavascriptInterface
    public void configGPSDataCollection(int minutes, int timeoutInMins, boolean singleSend) {
        if (minutes >= 1) {
            this.locationTracker.start(timeoutInMins, singleSend);
        } else {
            this.locationTracker.stop();
        }
    }

    @JavascriptInterface
    public String apiVersion() {
        return "v1";
    }

    protected boolean ensurePermission(String permission, int requestCode) {
        return requestPermissions(new String[]{permission}, requestCode);
    }

    protected boolean requestPermissions(String[] permissions, int requestCode) {
        if (!hasPermissions(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return false;
        }
        return true;
    }

    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @JavascriptInterface
    public void downloadBlob(String relativePath, String base64, boolean inline) {
        if (relativePath == null || relativePath.isEmpty())
            relativePath = "download.txt";
        downloadName = relativePath;
        blobData = base64;
        inlineDownload = inline;
        BlobDownloader downloader = new BlobDownloader(activity, inline);
        downloader.save(relativePath, base64);
        downloadName = null;
        blobData = null;
    }

    @JavascriptInterface
    public String email() {
        return activity.lastUrl;
    }

    @JavascriptInterface
    public String getPersistence(String key) {
        return activity.getPurchaseStore().getString(key);
    }

    @JavascriptInterface
    public boolean isAndroid() {
        return true;
    }

    @JavascriptInterface
    public boolean isApp() {
        return true;
    }

    @JavascriptInterface
    public boolean isConnected() {
        return NetworkUtils.isConnected(activity);
    }

    @JavascriptInterface
    public void onPageFinished() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.getInstance().showWebView();
            }
        });
    }

    @JavascriptInterface
    public void print(final String docTitle) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrintManager printMngr = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter =
                        activity.getWebView().createPrintDocumentAdapter(docTitle);
                printMngr.print(docTitle, printAdapter,
                        new PrintAttributes.Builder().build());
            }
        });
    }

    @JavascriptInterface
    public void cancelNotification(int notificationId) {
        NotificationDisplayer helper = new NotificationDisplayer(activity, notificationId + 100);
        helper.cancel();
    }

    @JavascriptInterface
    public String getRecents(int limit) {
        String recents = "";
        try {
            if (activity.supportsRuntimePermissions()) {
                if (!ensurePermission(Manifest.permission.READ_CALL_LOG, 203))
                    return null;
            }
            String sep = "", call_date_str = "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Set<String> phoneNumberSet = new HashSet<>();
            Uri uri = CallLog.Calls.CONTENT_URI;
            String[] projection = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE};
            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, CallLog.Calls.DATE + " DESC");
            cursor.moveToFirst();
            int count = 0;
            while (count < limit) {
                String name = "";
                String phone = "";
                long call_date_milli = -1;
                int indexName = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int indexNumber = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int indexDate = cursor.getColumnIndex(CallLog.Calls.DATE);
                if (indexName != -1)
                    name = cursor.getString(indexName);
                if (indexNumber != -1)
                    phone = cursor.getString(indexNumber);
                if (indexDate != -1)
                    call_date_milli = cursor.getLong(indexDate);
                if (!phoneNumberSet.contains(phone)) {
                    call_date_str = "null";
                    recents += sep;
                    sep = ",";
                    recents += "{ \"name\": " + JsonUtils.quote(name) + ", \"phone\": " + JsonUtils.quote(phone) + ", \"date\": ";
                    if (call_date_milli != -1) {
                        call_date_str = "\"" + sdf.format(new Date(call_date_milli)) + "\"";
                        recents += call_date_str;
                    } else {
                        recents += call_date_str;
                    }
                    recents += " }";
                    phoneNumberSet.add(phone);
                    count++;
                }
                if (!cursor.isLast()) cursor.moveToNext();
                else break;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logError(activity, e);
        }
        return "[" + recents + "]";
    }

    @JavascriptInterface
    public String getDebugLogs(int count) throws IOException, JSONException {
        DebugLogStore debugLogStore = new DebugLogStore(MainActivity.getInstance());
        List<DebugLogEntry> logs = debugLogStore.getLogs(count);
        JSONArray logsArray = new JSONArray();
        for (DebugLogEntry entry : logs) {
            JSONObject logObject = new JSONObject();
            logObject.put("id", entry.getId());
            logObject.put("method", entry.getMethod());
            logObject.put("url", entry.getUrl());
            logObject.put("content", entry.getContent());
            logObject.put("createdOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(entry.getCreatedOn()));
            logsArray.put(logObject);
        }
        return logsArray.toString();
    }

    @JavascriptInterface
    public boolean getLocation(String mCallBack) {
        boolean returnVal = false;
        try {
            if (activity.supportsRuntimePermissions()) {
                if (!ensurePermission(Manifest.permission.ACCESS_FINE_LOCATION, 202))
                    return false;
            }
            final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            final Criteria myCriteria = new Criteria();
            myCriteria.setAccuracy(Criteria.ACCURACY_FINE);
            final String bestProvider = locationManager.getBestProvider(myCriteria, true);
            if (bestProvider == null) {
                Logger.warn(activity, "No providers is enabled. (GPS is probably turned off on the device/OS)");
                return false;
            }
            final LocationSink sink = new LocationSink(activity, mCallBack);
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            locationManager.requestLocationUpdates(bestProvider, 0, 0, new LocationPoller(locationManager, sink, 6000, loc)
            );
            returnVal = true;
        } catch (SecurityException e) {
            return false;
        } catch (Exception e) {
            Logger.logError(activity, e);
        }
        return returnVal;
    }

    @JavascriptInterface
    public void getProducts(String idsJson) {
        BillingManager.getInstance(activity).queryProducts(idsJson);
    }

    @JavascriptInterface
    public String getContacts(String searchName, boolean getId, String contactId, int count) {
        String contacts = "";
        try {
            if (activity.supportsRuntimePermissions()) {
                if (!ensurePermission(Manifest.permission.READ_CONTACTS, 205))
                    return null;
            }
            ContentResolver cr = activity.getContentResolver();
            Uri uri = searchName.isEmpty() ? ContactsContract.Contacts.CONTENT_URI : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchName));
            String selection = contactId.isEmpty() ? null : ContactsContract.Contacts._ID + " = ?";
            String[] selectionArgs = contactId.isEmpty() ? null : new String[]{contactId};
            Cursor cursor = cr.query(uri, null, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                // only the first failure of a call is reported, whichever part it was
                boolean fail = false;
                String sep = "";
                for (int contactListIndex = 0; contactListIndex < count; contactListIndex++) {
                    String id = "", name = "";
                    int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    if (idIndex != -1) id = cursor.getString(idIndex);
                    if (nameIndex != -1) name = cursor.getString(nameIndex);
                    ArrayList<String> phoneList = new ArrayList<>();
                    String email = "", addr1 = "", city = "", state = "", zip = "", country = "";
                    if (!getId) {
                        boolean failed;
                        try {
                            if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                                if (phones.moveToFirst()) {
                                    do {
                                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        if (!phoneNumber.isEmpty()) {
                                            phoneList.add(phoneNumber);
                                        }
                                    } while (phones.moveToNext());
                                }
                                phones.close();
                            }
                            failed = false;
                        } catch (Exception e) {
                            failed = true;
                        }
                        if (failed && !fail) {
                            Logger.warn(activity, "Failed to load contact's phone information.");
                            fail = true;
                        }
                        try {
                            Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                            if (emails.moveToFirst()) {
                                do {
                                    email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                } while (email.isEmpty() && emails.moveToNext());
                            }
                            emails.close();
                            failed = false;
                        } catch (Exception e) {
                            failed = true;
                        }
                        if (failed && !fail) {
                            Logger.warn(activity, "Failed to load contact's email information.");
                            fail = true;
                        }
                        try {
                            Cursor postals = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{id}, null);
                            if (postals.moveToFirst()) {
                                do {
                                    addr1 = postals.getString(postals.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                    city = postals.getString(postals.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                    state = postals.getString(postals.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                    zip = postals.getString(postals.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                    country = postals.getString(postals.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                } while (postals.moveToNext());
                            }
                            postals.close();
                            failed = false;
                        } catch (Exception e) {
                            failed = true;
                        }
                        if (failed && !fail) {
                            Logger.warn(activity, "Failed to load contact's location information.");
                            fail = true;
                        }
                    }

                    contacts += sep;
                    sep = ",";
                    String contact = "{ \"externalId\": " + JsonUtils.quote(id) + ", \"name\": " + JsonUtils.quote(name);
                    if (!getId) {
                        String phoneData = "";
                        for (int i = 0, cutoff = Math.min(3, phoneList.size()); i < cutoff; i++) {
                            int contactNum = i + 1;
                            phoneData += ", \"tel" + contactNum + "\": " + JsonUtils.quote(phoneList.get(i));
                        }
                        String addr3 = null;
                        if (addr1 != null && addr1.split("\n").length > 1) {
                            String[] arr = addr1.split("\n");
                            addr1 = arr[0];
                            addr3 = arr[1].replace("\n", " ");
                        }
                        contact += ", \"email\": " + JsonUtils.quote(email) + phoneData + ", \"addressLine1\": " + JsonUtils.quote(addr1) + ", \"addressLine2\": " + JsonUtils.quote(addr3) + ", \"city\": " + JsonUtils.quote(city) + ", \"state\": " + JsonUtils.quote(state) + ", \"zipCode\": " + JsonUtils.quote(zip) + ", \"country\": " + JsonUtils.quote(country);
                    }
                    contact += " }";
                    contacts += contact;
                    if (!cursor.isLast()) cursor.moveToNext();
                    else break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logError(activity, e);
        }
        return "[" + contacts + "]";
    }

    @JavascriptInterface
    public void goBack() {
        (new Handler(activity.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                activity.moveTaskToBack(true);
            }
        });
    }

    @JavascriptInterface
    public void open(String relativeUrl) {
        String url = UrlUtils.absoluteUrl(relativeUrl);
        Uri uri = Uri.parse(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.getPath().lastIndexOf(".") != -1 ? uri.getPath().substring(uri.getPath().lastIndexOf(".") + 1).toLowerCase() : null);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void openOSAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void plaidConnect(String token, String plaidCallback) {
        LinkTokenConfiguration configuration = new LinkTokenConfiguration.Builder()
                .token(token)
                .build();
        activity.pendingJsCallback = plaidCallback;
        Plaid.create(activity.getApplication(), configuration)
                .open(activity);
    }

    @JavascriptInterface
    public void reviewApp(String callback) {
        ReviewManager manager = ReviewManagerFactory.create(this.activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> launchReviewFlow(manager, callback, task));
    }

    @JavascriptInterface
    public void sendBySMS(String phone, String body, String attachment) {
        String text = " " + attachment;
        String fullText = body + text;
        // the message is cut down to 160 characters, keeping the attachment part whole
        if (body.length() + text.length() > 160) {
            if (text.length() < 160)
                text = body.substring(0, 160 - text.length()) + text;
        } else {
            text = fullText;
        }
        Uri uri = Uri.parse("smsto:" + phone);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", text);
        activity.startActivity(smsIntent);
    }

    @JavascriptInterface
    public void sendNotification(int notificationId, String title, String body) {
        NotificationPayload data = new NotificationPayload();
        data.title = title;
        data.message = body;
        data.icon = -1;
        NotificationDisplayer helper = new NotificationDisplayer(activity, notificationId + 100);
        helper.show(data, null);
    }

    @JavascriptInterface
    public void setInputType(String type) {
        inputType = type;
    }

    @JavascriptInterface
    public void setPersistence(String name, String data) {
        activity.getPurchaseStore().putString(name, data);
    }

    @JavascriptInterface
    public void signIn(String provider) {
        if (provider.equals("Facebook"))
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        else if (provider.equals("Google"))
            activity.launchGoogleSignIn();
    }

    @JavascriptInterface
    public void takeAPicture(String takePictureCallback, String cancelPictureCallback) {
        PhotoCapture photoHelper = activity.getPhotoHelper();
        photoHelper.setResultCallback(takePictureCallback);
        photoHelper.setCancelCallback(cancelPictureCallback);
        photoHelper.takePicture();
    }

    @JavascriptInterface
    public void uploadFile(String uploadFileCallback, String cancelFileCallback) {
        PhotoCapture photoHelper = activity.getPhotoHelper();
        photoHelper.setResultCallback(uploadFileCallback);
        photoHelper.setCancelCallback(cancelFileCallback);
        photoHelper.pickFile();
    }

    @JavascriptInterface
    public void validateAppVersion() {
        activity.checkForAppUpdate();
    }

    public static String getInputType() {
        return inputType;
    }

    private void runCallback(String callback, Task<?> task) {
        if (callback != null) {
            callback += "();";
            activity.evaluateJs(callback);
        }
    }

    @JavascriptInterface
    public void addExcludeEventType(int type) {
        GetCostFirebaseMessagingService.suppressEvent(type);
    }

    @JavascriptInterface
    public void removeExcludeEventType(int type) {
        GetCostFirebaseMessagingService.unsuppressEvent(type);
    }
}
