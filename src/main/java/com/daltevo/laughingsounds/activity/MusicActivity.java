/*
 * Shows a scrolling list of laugh sound clips built from three index-aligned resource arrays, and
 * when the device is online also loads a banner ad and fetches an XML list of promoted apps.
 * onCreate stores the activity as a shared static context, gathers installed non-system package
 * names, asks for storage and system-settings write access, then builds the window and list. The
 * XML response fills the static promoApps list, preferring apps that are not yet installed. The
 * back button uses that list to choose between finishing at once and showing an exit dialog with
 * four promoted apps. A storage denial leads to a blocking dialog that reappears on resume until
 * access is granted.
 */
package com.daltevo.laughingsounds.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.daltevo.laughingsounds.R;
import com.daltevo.laughingsounds.adapter.MusicAdapter;
import com.daltevo.laughingsounds.data.AppInfo;
import com.daltevo.laughingsounds.model.MusicDetails;
import com.daltevo.laughingsounds.util.network.ConnectivityUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MusicActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other code are ignored there.
     */
    private static final int STORAGE_REQUEST_CODE = 0;
    /**
     * Static, so it outlives a single activity instance. Each successful XML response clears and
     * refills it, and onBackPressed and exit read it. It stays empty until the first response
     * arrives.
     */
    public static ArrayList<AppInfo> promoApps = new ArrayList<>();
    /**
     * Holds installed non-system package names plus this app's own, replaced in onCreate;
     * loadUndowloadedApp filters feed entries against it.
     */
    public static ArrayList<String> installedPackageNames = new ArrayList<>();
    /**
     * Set to the activity in onCreate. getInstalledApps, xmlParsingUsingVolley and the
     * write-settings methods all read it, so none of them may run before onCreate assigns it.
     */
    static Context appContext;
    private final int initialState = 0;
    private RecyclerView recyclerView;
    private MusicAdapter musicAdapter;
    private ArrayList<MusicDetails> musicList;
    /**
     * Pixel sizes filled in setUpWindowAndList; the adapter receives the width and exit sizes
     * every dialog view from both.
     */
    private int screenHeight;
    private int screenWidth;
    int defaultBannerHeightDp = 55;

    /**
     * Sampled once in setUpWindowAndList and never refreshed; it gates the ad, the XML fetch, the
     * menu links and the back-button choice.
     */
    boolean isOnline = false;
    /**
     * Set when the user is sent to the app details screen from the storage dialog, so that
     * onResume knows to recheck the permission on return.
     */
    boolean settingsRequested = false;

    /**
     * A non-zero FLAG_SYSTEM bit marks a package installed as part of the system image; such
     * packages are left out of installedPackageNames.
     */
    private static boolean isSystemApp(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Must run after setContentView, because it looks up the toolbar, the list and the banner
     * views by id.
     */
    private void setUpWindowAndList() {
        Window window = getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Metrics are read before setUpMusicList because the adapter is built with screenWidth.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        setUpToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The item count never changes after setup, so RecyclerView can skip re-measuring itself
        // when item contents change.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // The list must exist before setUpMusicList adds to it.
        musicList = new ArrayList<>();
        setUpMusicList();

        isOnline = ConnectivityUtils.isOnline(this);

        if (isOnline) {
            loadBannerAd();
            // The request runs asynchronously, so promoApps stays empty until the response
            // arrives; a back press before then finishes directly.
            xmlParsingUsingVolley(appsXmlUrl);
        }
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
    }

    /**
     * Builds one MusicDetails per index of musicIds and reads musicNames and drawableIds at the
     * same index. The three arrays must keep equal length and matching order. Each currently holds
     * 41 entries; a shorter names or drawables array would throw ArrayIndexOutOfBoundsException
     * here.
     */
    private void setUpMusicList() {
        for (int i = 0; i < musicIds.length; i++) {
            MusicDetails musicDetails = new MusicDetails();

            musicDetails.setAlbumName(musicNames[i]);
            // Every item starts in the not-playing state.
            musicDetails.setPlaying(false);
            musicDetails.setDrawableId(drawableIds[i]);
            musicDetails.setMusicId(musicIds[i]);

            musicList.add(musicDetails);

        }
        // The adapter gets the application context rather than the activity, plus the screen width
        // measured just before.
        musicAdapter = new MusicAdapter(getApplicationContext(), musicList, screenWidth);
        recyclerView.setAdapter(musicAdapter);
    }

    /**
     * Returns true only on API 23+ when writing is already allowed. On API 23+ without that access
     * it opens the system screen and returns false; below API 23 it does nothing and returns
     * false. onCreate ignores the result.
     */
    private boolean checkWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(appContext)) {
                openWriteSettings();
            } else {
                return true;
            }
        }
        return false;
    }

    private void openWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: URI makes the system screen open for this app alone. appContext is the
            // activity, so no new-task flag is needed.
            intent.setData(Uri.parse("package:" + appContext.getPackageName()));
            appContext.startActivity(intent);
        }
    }

    // Requests the storage permission when it has not been granted yet
    public boolean checkPermission() {
        // Returns true only when already granted. False means a request was launched, and the
        // outcome arrives later in onRequestPermissionsResult.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            // The result of the rationale check is not used; the request is made either way.
            android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_REQUEST_CODE) {
            // An empty grantResults array, which occurs when the request is interrupted, is
            // treated the same as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showStoragePermissionDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose Ok, which opens this app's details
     * settings, or Exit, which finishes the activity.
     */
    private void showStoragePermissionDialog() {
        AlertDialog.Builder alertDialog;

        // The Material alert theme is used on Lollipop and later; older versions get the default
        // builder theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(MusicActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(MusicActivity.this);
        }

        alertDialog.setCancelable(false);
        alertDialog.setTitle("App requires Storage permissions to work perfectly..!");
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The flag is set before leaving so that onResume, which runs on return,
                        // rechecks the permission and shows this dialog again while access is
                        // still denied.
                        settingsRequested = true;
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

        alertDialog.setNegativeButton("Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        alertDialog.show();
    }

    /**
     * Static and reliant on appContext. Each package's applicationInfo flags decide whether it is
     * skipped as a system app. The app's own package is appended explicitly, so it is always
     * treated as installed and never promoted; it may appear twice, which contains() tolerates.
     */
    public static ArrayList<String> getInstalledApps() {
        ArrayList<String> installedPackages = new ArrayList<>();
        PackageManager pm = appContext.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (!isSystemApp(p)) {
                installedPackages.add(p.packageName);
            }
        }
        installedPackages.add(appContext.getPackageName());
        return installedPackages;
    }

    /**
     * Every step sits inside a catch that swallows all exceptions, so a missing view or an ad
     * setup error just leaves the screen without a banner.
     */
    private void loadBannerAd() {
        try {
            final RelativeLayout bannerSpace = (RelativeLayout) findViewById(R.id.bannerspace);
            // Shrinks the banner spacer to 5 dp, converted to pixels by SplashActivity.dpToPx.
            bannerSpace.getLayoutParams().height = SplashActivity.dpToPx(5);
            final LinearLayout bannerLay = (LinearLayout) findViewById(R.id.banner_lay);
            bannerLay.setVisibility(View.VISIBLE);

            final AdView banner = new AdView(this);
            banner.setAdSize(AdSize.BANNER);
            // The ad unit id comes from a string resource, and the fixed BANNER size is set before
            // loading.
            banner.setAdUnitId(getResources().getString(R.string.banner_ad_id));
            // Add the AdView to the view hierarchy.
            FrameLayout layout = (FrameLayout) findViewById(R.id.banner);
            layout.addView(banner);

            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            banner.loadAd(adRequest);

        } catch (Exception ec) {
        }
    }

    /**
     * Takes the text after the first '=' in each app URL as its package name. For example, a URL
     * ending in ?id=pkg yields pkg. A URL with no '=' throws, and the caller's catch then leaves
     * promoApps unchanged, because the clear runs only after this returns. An empty input gives an
     * empty result.
     */
    public static ArrayList<AppInfo> loadUndowloadedApp(ArrayList<AppInfo> apps) {
        ArrayList<AppInfo> undownloadedApps = new ArrayList<>();
        if (apps.size() > 0) {

            for (int j = 0; j < apps.size(); j++) {
                String appUrl = apps.get(j).getAppUrl();
                String[] packageName = appUrl.split("=");
                String packageNameN = packageName[1];
                Log.e("info ", "URl==>" + packageNameN);
                if (!installedPackageNames.contains(packageNameN)) {
                    undownloadedApps.add(apps.get(j));
                }
            }
        }
        return undownloadedApps;
    }

    /**
     * Static, so it relies on appContext and builds a new request queue per call. Volley delivers
     * both listeners on the main thread, which lets onResponse modify promoApps, the list the UI
     * reads.
     */
    public static void xmlParsingUsingVolley(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            try {
                                // Rejects documents that contain a DOCTYPE declaration. If the
                                // parser does not support this feature, the exception is ignored
                                // and parsing continues without it.
                                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException ignored) {
                            }
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));

                            Document doc = db.parse(is);
                            // Every app element in the document becomes one AppInfo built from the
                            // text of its name, url and image children.
                            NodeList nodes = doc.getElementsByTagName("app");
                            ArrayList<AppInfo> apps = new ArrayList<>();
                            apps.clear();
                            for (int i = 0; i < nodes.getLength(); i++) {
                                Element element = (Element) nodes.item(i);
                                AppInfo appInfo = new AppInfo();
                                appInfo.setAppName(getTagValue("name", element));
                                appInfo.setAppUrl(getTagValue("url", element));
                                appInfo.setImgUrl(getTagValue("image", element));
                                apps.add(appInfo);
                            }
                            ArrayList<AppInfo> undownloadedApps = loadUndowloadedApp(apps);
                            promoApps.clear();

                            // With at least five apps not yet installed, only those are promoted;
                            // otherwise the whole feed is. For example, 8 feed apps with 3
                            // installed leave 5, so those 5 are used. With 4 installed only 4
                            // remain, which is below 5, so all 8 are used, including the installed
                            // ones.
                            if (undownloadedApps.size() >= 5) {
                                promoApps.addAll(undownloadedApps);
                            } else {
                                promoApps.addAll(apps);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Info ", " Info Parssing Error " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only timeouts and missing connections are logged; other Volley errors
                        // are dropped silently.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Log.e("Info ", " Error in Parsing " + error.getMessage());
                        }
                    }
                }
        );
        Volley.newRequestQueue(appContext).add(stringRequest);
    }

    /**
     * Builds a non-cancelable exit dialog sized from the screen. For example, with 1080x1920
     * pixels, i is 80, height is 1840 and dialogWidth is 972. exitlinear then becomes
     * (int)(1840/1.3) = 1415 pixels tall.
     */
    public void exit() {
        Log.e("Info ", " Info  " + promoApps);
        final Dialog dialog = new Dialog(MusicActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_layout);

        int i = screenHeight / 24;
        int height = screenHeight - i;
        int dialogWidth = screenWidth - screenWidth / 10;
        LinearLayout linear1 = (LinearLayout) dialog.findViewById(R.id.exitlinear);
        linear1.getLayoutParams().height = (int) (height / 1.3);

        LinearLayout linear = (LinearLayout) dialog.findViewById(R.id.linear442);
        linear.getLayoutParams().width = dialogWidth;
        // With height 1840, this gives 184 + (int)(4.5*153) = 184 + 688 = 872. Integer division
        // makes 1840/12 equal 153.
        linear.getLayoutParams().height = height / 10 + (int) (4.5 * (height / 12));

        LinearLayout linear2 = (LinearLayout) dialog.findViewById(R.id.linear22);
        linear2.getLayoutParams().width = dialogWidth;
        // With height 1840, this gives 3*153*2 = 918.
        linear2.getLayoutParams().height = 3 * (height / 12) * 2;

        RelativeLayout real = (RelativeLayout) dialog.findViewById(R.id.real12);
        real.getLayoutParams().width = dialogWidth;
        // With height 1840, 1840/15 is 122 after integer division, so this is (int)(1.8*122) = 219
        // and real22 below is (int)(1.5*122) = 183.
        real.getLayoutParams().height = (int) (1.8 * (height / 15));


        RelativeLayout real2 = (RelativeLayout) dialog.findViewById(R.id.real22);
        real2.getLayoutParams().width = dialogWidth;
        real2.getLayoutParams().height = (int) (1.5 * (height / 15));

        View view = dialog.findViewById(R.id.view2);
        view.getLayoutParams().width = dialogWidth;
        view.getLayoutParams().height = height / 11;

        ImageView firstImage = (ImageView) dialog.findViewById(R.id.firstImage);
        // Each of the four images is a square one third of the dialog width less 20 pixels; with
        // dialogWidth 972 that is 304 pixels.
        firstImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        firstImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        ImageView secondImage = (ImageView) dialog.findViewById(R.id.secondImage);
        secondImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        secondImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        ImageView thirdImage = (ImageView) dialog.findViewById(R.id.thirdImage);
        thirdImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        thirdImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        ImageView fourthImage = (ImageView) dialog.findViewById(R.id.fourthImage);
        fourthImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        fourthImage.getLayoutParams().height = (dialogWidth / 3) - 20;


        final Button btnYes = (Button) dialog.findViewById(R.id.exitImage);

        // Both buttons are a quarter of the dialog width wide and a sixth of it tall, for example
        // 243 by 162 pixels.
        btnYes.getLayoutParams().width = dialogWidth / 4;
        btnYes.getLayoutParams().height = dialogWidth / 6;

        Button btnCancel = (Button) dialog.findViewById(R.id.cancelImage);
        // Scales each image between 100% and 90% about its centre over 300 ms, reversing forever,
        // so the images pulse. All four share this one Animation instance.
        Animation scaleAnimation = new ScaleAnimation(1.00f, 0.90f, 1.00f, .90f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        btnCancel.getLayoutParams().width = dialogWidth / 4;
        btnCancel.getLayoutParams().height = dialogWidth / 6;

        firstImage.startAnimation(scaleAnimation);
        secondImage.startAnimation(scaleAnimation);
        thirdImage.startAnimation(scaleAnimation);
        fourthImage.startAnimation(scaleAnimation);

        TextView firstText = (TextView) dialog.findViewById(R.id.firstText);
        TextView secondText = (TextView) dialog.findViewById(R.id.secondText);
        TextView thirdText = (TextView) dialog.findViewById(R.id.thirdText);
        TextView fourthText = (TextView) dialog.findViewById(R.id.fourthText);

        // Names and images are set only when there are at least four entries; with fewer, the
        // layout's defaults stay. onBackPressed calls exit only when online with more than three
        // entries.
        if (promoApps != null) {
            if (promoApps.size() >= 4) {
                firstText.setText(promoApps.get(0).getAppName());
                secondText.setText(promoApps.get(1).getAppName());
                thirdText.setText(promoApps.get(2).getAppName());
                fourthText.setText(promoApps.get(3).getAppName());
            }
        }

        if (promoApps != null) {
            if (promoApps.size() >= 4) {
                Glide.with(getApplicationContext()).load(promoApps.get(0).getImgUrl().toString()).into(firstImage);
                Glide.with(getApplicationContext()).load(promoApps.get(1).getImgUrl().toString()).into(secondImage);
                Glide.with(getApplicationContext()).load(promoApps.get(2).getImgUrl().toString()).into(thirdImage);
                Glide.with(getApplicationContext()).load(promoApps.get(3).getImgUrl().toString()).into(fourthImage);
                // The animation is started again after the Glide loads are queued.
                firstImage.startAnimation(scaleAnimation);
                secondImage.startAnimation(scaleAnimation);
                thirdImage.startAnimation(scaleAnimation);
                fourthImage.startAnimation(scaleAnimation);
            }
        }
        if (isOnline) {
            if (promoApps != null) {
                if (promoApps.size() >= 4) {
                    // Each listener rechecks the list size when clicked, because a later XML
                    // response can clear and refill the static list while the dialog is open.
                    firstImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (promoApps != null)
                                if (promoApps.size() >= 1) {
                                    String appUrl = promoApps.get(0).getAppUrl();
                                    // Opens the feed URL with ACTION_VIEW, so any app that handles
                                    // that URL can show it.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
                                }
                        }
                    });
                    secondImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (promoApps != null)
                                if (promoApps.size() >= 2) {
                                    String appUrl = promoApps.get(1).getAppUrl();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
                                }
                        }
                    });
                    thirdImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (promoApps != null)
                                if (promoApps.size() >= 3) {
                                    String appUrl = promoApps.get(2).getAppUrl();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
                                }
                        }
                    });
                    fourthImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (promoApps != null)
                                if (promoApps.size() >= 4) {
                                    String appUrl = promoApps.get(3).getAppUrl();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
                                }
                        }
                    });
                }
            }
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Yes dismisses the dialog and then finishes the activity. Because the dialog is
        // non-cancelable, these two buttons are the only ways to close it.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @SuppressLint("NewApi")
    public void no_Internet_Dialouge() {
        AlertDialog.Builder ad;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ad = new AlertDialog.Builder(MusicActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            ad = new AlertDialog.Builder(MusicActivity.this);
        }
        ad.setMessage("Sorry No Internet Connection please try again later");
        ad.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.create();
        ad.show();
    }

    @Override
    public void onBackPressed() {

        // Offline finishes at once. Online with 0 to 3 promoted apps, for example before the feed
        // has loaded, also finishes. Online with 4 or more shows the exit dialog. promoApps is
        // initialised at declaration and only ever cleared, never set to null.
        if (!isOnline || (promoApps != null && promoApps.size() <= 3)) {
            finish();
        } else {
            exit();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // Must be assigned before getInstalledApps and checkWriteSettingsPermission, which both
        // read it.
        appContext = this;

        installedPackageNames = getInstalledApps();

        // Runtime permission requests apply from API 23. The return value is ignored, because a
        // denial is handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

        // On API 23+ without write access, this opens the system write-settings screen right away,
        // alongside the storage request.
        checkWriteSettingsPermission();

        // Logs the three parallel array lengths, which must match for setUpMusicList to pair them
        // correctly.
        Log.e("Size", musicIds.length + "    " + musicNames.length + "     " + drawableIds.length);
        setUpWindowAndList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.more) {
            // These store links rely on the isOnline value sampled at startup; offline shows the
            // no-connection dialog instead.
            if (isOnline) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                this.startActivity(intent);
            } else {
                no_Internet_Dialouge();
            }
            return true;
        } else if (id == R.id.action_like) {
            if (isOnline) {
                String packageName = getPackageName();
                // Opens the store page for this app's own package.
                this.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } else {
                no_Internet_Dialouge();
            }
            return true;
        }

        // Any other item, such as the home button, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after the user was sent to settings from the storage dialog. While access is
        // still denied, the dialog appears again, so it repeats until access is granted or the
        // user chooses Exit.
        if (settingsRequested) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                showStoragePermissionDialog();
            }
        }
    }

    /**
     * Returns the value of the first child node, normally the text, of the first element named
     * sTag under eElement. A missing or empty element makes item(0) return null and throws, which
     * the onResponse catch handles.
     */
    private static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        return nValue.getNodeValue();
    }

    /**
     * Raw sound resources, index-aligned with musicNames and drawableIds; setUpMusicList iterates
     * over this array's length.
     */
    int[] musicIds = {R.raw.baby_laugh_0, R.raw.baby_laugh_1, R.raw.baby_laugh_2, R.raw.baby_laugh_3, R.raw.baby_laugh_4,
            R.raw.crazy_laugh_1, R.raw.crazy_laugh_2, R.raw.crazy_laugh_3, R.raw.crazy_laugh_4, R.raw.crazy_laugh_5,
            R.raw.crazy_laugh_6, R.raw.crazy_laugh_7, R.raw.crazy_laugh_8, R.raw.crazy_laugh_9, R.raw.crazy_laugh_10,
            R.raw.crowd_laugh,
            R.raw.demon_demon, R.raw.evil_laugh_1, R.raw.evil_laugh_2, R.raw.evil_laugh_3, R.raw.evil_laugh_4,
            R.raw.group_laugh_1, R.raw.group_laugh_2, R.raw.group_laugh_3, R.raw.group_laugh_4,
            R.raw.idiot_laugh,
            R.raw.laugh_king_evil, R.raw.laugh_old,
            R.raw.other_laugh_1, R.raw.other_laugh_2, R.raw.other_laugh_3, R.raw.other_laugh_4, R.raw.other_laugh_5,
            R.raw.other_laugh_6, R.raw.other_laugh_7,
            R.raw.laugh_wild, R.raw.laugh_witch, R.raw.laugh_woman, R.raw.laugh_woman_evil, R.raw.laugh_woman_mad, R.raw.laugh_villain};

    /**
     * Display names for the list, one per entry of musicIds at the same index.
     */
    String[] musicNames = {"Baby Laugh1", "Baby Laugh2", "Baby Laugh3", "Baby Laugh4", "Baby Laugh5"
            , "Crazy Laugh1", "Crazy Laugh2", "Crazy Laugh3", "Crazy Laugh4", "Crazy Laugh5", "Crazy Laugh6", "Crazy Laugh7", "Crazy Laugh8", "Crazy Laugh9", "Crazy Laugh10",
            "Crowd Laugh", "Demon Laugh", "Evil Laugh1", "Evil Laugh2", "Evil Laugh3", "Evil Laugh4", "Group Laugh1", "Group Laugh2", "Group Laugh3", "Group Laugh4",
            "Idiot Laugh", "King Evil Laugh", "Old Laugh", "Other Laugh1", "Other Laugh2", "Other Laugh3", "Other Laugh4", "Other Laugh5", "Other Laugh6", "Other Laugh7",
            "Wild Laugh", "Witch Laugh", "Woman Laugh", "Woman Evil Laugh", "Woman Mad Laugh", "Villin Laugh"};

    /**
     * List images, one per entry of musicIds at the same index.
     */
    int drawableIds[] = {R.drawable.baby_laugh, R.drawable.baby_laugh_1, R.drawable.baby_laugh_2, R.drawable.baby_laugh_3, R.drawable.baby_laugh_4,
            R.drawable.crazy_laugh_1, R.drawable.crazy_laugh_2, R.drawable.crazy_laugh_3, R.drawable.crazy_laugh_4,
            R.drawable.crazy_laugh_5, R.drawable.crazy_laugh_6, R.drawable.crazy_laugh_7, R.drawable.crazy_laugh_8, R.drawable.crazy_laugh_9, R.drawable.crazy_laugh_10,
            R.drawable.laugh_crowd, R.drawable.laugh_demon,
            R.drawable.evil_laugh_1, R.drawable.evil_laugh_2, R.drawable.evil_laugh_3, R.drawable.evil_laugh_4,
            R.drawable.group_laugh_1, R.drawable.group_laugh_2, R.drawable.group_laugh_3, R.drawable.group_laugh_4,
            R.drawable.laugh_idiot, R.drawable.laugh_king_evil, R.drawable.laugh_old,
            R.drawable.other_laugh_1, R.drawable.other_laugh_2, R.drawable.other_laugh_3, R.drawable.other_laugh_4,
            R.drawable.other_laugh_5, R.drawable.other_laugh_6, R.drawable.other_laugh_7, R.drawable.laugh_wild, R.drawable.laugh_witch, R.drawable.laugh_woman,
            R.drawable.laugh_woman_evil, R.drawable.men_mad_laugh, R.drawable.laugh_villan};

    /**
     * Feed fetched once in setUpWindowAndList when online; it must hold app elements with name,
     * url and image children.
     */
    String appsXmlUrl = "http://publisher.example/tools2.xml";
}
