/*
 * Shows and edits the gesture settings as one list of rows, with swipe actions, the on/off switch
 * and the upgrade state kept in the "MyPref" preferences file. onCreate starts LoadTask. Its
 * onPreExecute starts in-app billing setup and loads preferences, its doInBackground waits for the
 * billing flag and has buildItems turn preferences into row objects, and its onPostExecute binds
 * the rows to the RecyclerView and installs one click handler that maps list positions to actions.
 * Swipe choices are saved as option indexes under "sw1" to "sw8", plus package names under "swl"
 * keys for app launches. The premium flag, set by the inventory and purchase callbacks, gates the
 * higher option indexes.
 */
package com.gallanix.fingerprintactionpro;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.gallanix.fingerprintactionpro.billing.IabHelper;
import com.gallanix.fingerprintactionpro.billing.IabResult;
import com.gallanix.fingerprintactionpro.billing.Inventory;
import com.gallanix.fingerprintactionpro.billing.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * The activity itself; the dialogs and intents below use it as their Context.
     */
    Context context = this;
    SharedPreferences prefs;
    /**
     * Shared editor; every write below ends with apply(), which saves in the background without
     * blocking the UI thread.
     */
    SharedPreferences.Editor prefEditor;

    /**
     * Row objects in display order; the click handler's hard-coded positions depend on the exact
     * order buildItems produces.
     */
    ArrayList<Object> items;
    RecyclerView recyclerView;
    /**
     * Action names from R.array.optionsArray; a stored swipe option is an index into this array.
     */
    String[] optionNames;

    IabHelper billingHelper;
    String serviceId;
    Inventory inventory;
    String TAG = "FPAP";

    /**
     * Whether the fpa_pro item is owned. inventoryListener sets it before the list is built and
     * purchaseListener sets it after a purchase; the click handler reads it at click time to gate
     * options above 23 and option 28.
     */
    boolean premium = false;

    /**
     * Polled from LoadTask's background thread. Every path out of billing setup or the inventory
     * query must set it to true, or doInBackground waits forever. Volatile so that the background
     * thread sees the UI thread's write, and with it the premium set before it.
     */
    volatile boolean inventoryReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // execute() runs onPreExecute at once on this thread, so billing, preferences and option
        // names are set up before this method returns; the list itself appears later in
        // onPostExecute.
        new LoadTask().execute();
    }


    /**
     * Builds 23 rows at fixed positions: 0 switch, 1 header, even positions 2 to 8 single swipes
     * with separators between, 9 header, 10 to 16 double swipes, 17 header, 18 upgrade, 20 rate,
     * 22 feedback. A swipe row at position p reads preference sw(p/2); for example, row 12 is
     * swipe 6, which is why swipe rows sit on even positions. Runs on LoadTask's worker thread.
     */
    private ArrayList<Object> buildItems(String[] options, SharedPreferences prefs){
        ArrayList<Object> items = new ArrayList<>();

        // The switch starts from the stored "activated" flag, which is false when it has never
        // been written.
        items.add(new ToggleItem("Enable Fingerprint Action Pro", prefs.getBoolean("activated", false)));

        items.add(new HeaderItem("Single Swipe"));
        items.add(new SwipeItem("Swipe Up", getActionLabel(1), R.drawable.chevron_up));
        items.add(new SeparatorItem());
        items.add(new SwipeItem("Swipe Left", getActionLabel(2), R.drawable.chevron_left));
        items.add(new SeparatorItem());
        items.add(new SwipeItem("Swipe Down", getActionLabel(3), R.drawable.chevron_down));
        items.add(new SeparatorItem());
        items.add(new SwipeItem("Swipe Right", getActionLabel(4), R.drawable.chevron_right));

        items.add(new HeaderItem("Double Swipe"));
        items.add(new SwipeItem("Double Swipe Up", getActionLabel(5), R.drawable.chevron_double_up));
        items.add(new SeparatorItem());
        items.add(new SwipeItem("Double Swipe Left", getActionLabel(6), R.drawable.chevron_double_left));
        items.add(new SeparatorItem());
        items.add(new SwipeItem("Double Swipe Down", getActionLabel(7), R.drawable.chevron_double_down));
        items.add(new SeparatorItem());
        items.add(new SwipeItem("Double Swipe Right", getActionLabel(8), R.drawable.chevron_double_right));

        items.add(new HeaderItem("General"));
        Log.d(TAG, "List pop");
        // premium must already be final here, which is why LoadTask waits for the inventory before
        // calling this; the fourth argument is false when premium is owned and true otherwise.
        if(premium)
            items.add(new SwipeItem("Upgrade to Pro", "Unlocks all features", R.drawable.unlock, false));
        else
            items.add(new SwipeItem("Upgrade to Pro", "Unlocks all features", R.drawable.unlock, true));

        items.add(new SeparatorItem());
        items.add(new SwipeItem("Rate", "Rate the App on Google Play", R.drawable.star_outline));
        items.add(new SeparatorItem());
        items.add(new SwipeItem("Feedback", "Share feedback with developer", R.drawable.message_text_outline));

        return items;
    }

    /**
     * Turns a swipe number from 1 to 8 into its subtitle. For any option other than 25 it uses the
     * name at the stored "sw" index, which is 0 when unset. For option 25, the app launch case, it
     * uses "Launch " plus the label of the package saved under the "swl" key. The stored index
     * must lie inside optionNames, or the array access throws. For example, sw3 = 25 with swl3
     * naming an installed package gives "Launch " followed by that app's name.
     */
    String getActionLabel(int humanSwipeNum){
        int option = prefs.getInt("sw"+humanSwipeNum, 0);
        String label;

        if(option != 25){
            label = optionNames[option];
        }else{
            ApplicationInfo info = null;
            PackageManager pm = getApplicationContext().getPackageManager();
            try {
                // When no "swl" value was ever written, the default "Launch App" is looked up as
                // if it were a package name; any failed lookup leaves info null.
                info = pm.getApplicationInfo(prefs.getString("swl"+humanSwipeNum, "Launch App"), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if(info != null){
                label = "Launch "+getPackageManager().getApplicationLabel(info);
            }else{
                // A package that can't be found gives an empty subtitle.
                label = "";
            }
        }

        return label;
    }

    /**
     * Lists launcher activities sorted by app label, ignoring case. On a pick it saves option (25
     * from the caller) under sw(position/2) and the chosen package under swl(position/2), then
     * updates the row's label. obj must be the SwipeItem at that position.
     */
    void showAppPicker(int position, int option, Object obj, String label){ //position is the list position of the clicked swipe item
        final PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        Collections.sort(apps, new Comparator()
        {
            // Raw Comparator: compare casts both sides to ResolveInfo, the element type
            // queryIntentActivities returns.
            public final int compare(Object first, Object second){return compareInfo((ResolveInfo)first, (ResolveInfo)second);}

            public int compareInfo(ResolveInfo info1, ResolveInfo info2)
            {
                ApplicationInfo applicationInfo1 = info1.activityInfo.applicationInfo;
                ApplicationInfo applicationInfo2 = info2.activityInfo.applicationInfo;

                String label1 = (String)MainActivity.this.getPackageManager().getApplicationLabel(applicationInfo1);
                String label2 = (String)MainActivity.this.getPackageManager().getApplicationLabel(applicationInfo2);

                // Lower-casing both labels makes the order case-insensitive; for example, "camera"
                // sorts before "Clock".
                return label1.toLowerCase().compareTo(label2.toLowerCase());
            }
        });
        int size = apps.size();
        // appNames is filled from apps in sorted order, so the dialog's index which selects
        // apps.get(which).
        String[] appNames = new String[size];

        for(int i=0;i<size;i++){
            // An app with more than one launcher activity appears once per activity.
            ApplicationInfo info = apps.get(i).activityInfo.applicationInfo;
            appNames[i] = (String) getPackageManager().getApplicationLabel(info);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Index 0 is pre-selected, not the app currently saved for this swipe.
        int checkedItem = 0;
        AlertDialog dialog = builder.setTitle("Choose App").setSingleChoiceItems(appNames, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApplicationInfo info = apps.get(which).activityInfo.applicationInfo;

                // position/2 maps the list row to the swipe number; for example, row 4 saves sw2
                // and swl2.
                prefEditor.putInt("sw"+(position/2), option);
                prefEditor.putString("swl"+(position/2), info.packageName);

                prefEditor.apply();

                ((SwipeItem)obj).label = "Launch "+getPackageManager().getApplicationLabel(info);
                // Redraws every row so the new subtitle shows.
                recyclerView.getAdapter().notifyDataSetChanged();
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
        // Once onDestroy has cleared the helper, results are dropped here and not passed to super
        // either.
        if (billingHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    public void startPurchase(){
        try {
            // Starts buying fpa_pro with request code 1001, with purchaseListener as the callback
            // for the outcome. The purchase screen's result comes back through onActivityResult,
            // which hands it to the helper. An IabException is only printed, so the user sees
            // nothing.
            billingHelper.launchPurchaseFlow(this, fpa_pro, 1001, purchaseListener, null);
        } catch (IabHelper.IabException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when this app may change system settings; this is checked before saving options 17, 18,
     * 21, 22, 23 and 28.
     */
    boolean canWriteSettings(){
        return Settings.System.canWrite(getApplicationContext());
    }

    void requestWriteSettings(){
        // Opens the system screen where the user grants this package the right to modify system
        // settings; startActivity returns at once without waiting for the user's answer.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    void showAccessibilityPrompt(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("Fingerprint Action Pro Service must be enabled in Accessibility Settings to use Fingerprint Action Pro. Change Settings now?");
        dialog.setCancelable(true);
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only opens the settings screen; the user must turn the service on there and come
                // back.
                Intent intentOpenAccessibility = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                context.startActivity(intentOpenAccessibility, null);
                dialog.cancel();
            }
        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    void openPlayStore(){
        String urlString="https://play.google.com/store/apps/details?id=com.gallanix.fingerprintactionpro";
        // Opens this app's store listing in whichever app handles the https link.
        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(urlString));
        startActivity(intent);
    }

    void showNoDelayNotice(){
        AlertDialog.Builder noDelayPrompt = new AlertDialog.Builder(context);
        noDelayPrompt.setTitle("No Delay Mode");
        noDelayPrompt.setMessage("Fingerprint Action Pro will switch to No Delay mode automatically when Double Swipes are not being used.");
        // Not cancelable, so only OK closes it, and OK always stores the marker.
        noDelayPrompt.setCancelable(false);
        noDelayPrompt.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 25 is the marker that onPostExecute compares against; any other stored value
                // makes the notice appear again on the next start.
                prefEditor.putInt("msgNDShown", 25);
                prefEditor.apply();
                dialog.cancel();
            }
        });
        AlertDialog alert = noDelayPrompt.create();
        alert.show();
    }

    void showAndroidPNotice(){
        AlertDialog.Builder noticeAndroidP = new AlertDialog.Builder(context);
        noticeAndroidP.setTitle("Android P+ Exclusive");
        // Shown instead of saving options 29 and 30 on devices below API 28.
        noticeAndroidP.setMessage("This Action is only available on Android P+ Devices(API 28)");
        noticeAndroidP.setCancelable(true);
        noticeAndroidP.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = noticeAndroidP.create();
        alert.show();
    }

    void showUpgradePrompt(){
        AlertDialog.Builder upgradePrompt = new AlertDialog.Builder(context);
        upgradePrompt.setMessage("You need to Upgrade to Pro to use this feature. Would you like to Upgrade?");
        upgradePrompt.setCancelable(true);
        upgradePrompt.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Goes straight to the purchase flow from this dialog.
                startPurchase();
            }
        });

        upgradePrompt.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = upgradePrompt.create();
        alert.show();
    }

    void sendFeedback(){
        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email addresses;
        // the subject is filled in ahead of time.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Fingerprint Action Pro Feedback");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Looks for this app's service class in the secure setting that lists enabled accessibility
     * services, a colon-separated list of flattened component names. A null setting gives false,
     * and entries that fail to parse are skipped. It is static, so it needs only a Context.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        ComponentName expectedComponentName = new ComponentName(context, accessibilityService);

        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return false;

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);

            // Comparing ComponentName objects rather than strings matches an entry whether it was
            // written with the short ".Class" form or the full class name.
            if (enabledService != null && enabledService.equals(expectedComponentName))
                return true;
        }

        return false;
    }

    boolean isAndroidP(){
        // API 28 or newer; options 29 and 30 require it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The billing callbacks check this field for null, so clearing it makes them ignore
        // results that arrive after the activity is gone.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (IabHelper.IabException e) {
                e.printStackTrace();
            }
        }
        billingHelper = null;
    }

    /**
     * Runs startup in three steps. onPreExecute, on the UI thread, starts billing and loads
     * preferences. doInBackground blocks a worker until inventoryReady is set, then builds the
     * rows. onPostExecute, back on the UI thread, shows the rows and installs click handling.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            serviceId = getResources().getString(R.string.service_id);
            billingHelper = new IabHelper(context, serviceId);
            // Setup finishes later through this listener; each branch either sets inventoryReady
            // itself or leaves that to inventoryListener.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // Reset first; the failure, destroyed and exception branches set it true here,
                    // and the success branch leaves it to inventoryListener.
                    inventoryReady = false;
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                        inventoryReady = true;
                    }
                    // Hooray, IAB is fully set up!
                    else if(billingHelper == null){
                        // The activity was destroyed before setup finished, so the list is built
                        // without querying the inventory.
                        inventoryReady = true;
                    }else{
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        try {
                            // Success path: inventoryReady stays false until inventoryListener
                            // runs.
                            billingHelper.queryInventoryAsync(inventoryListener);
                        } catch (IabHelper.IabException e) {
                            inventoryReady = true;
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The same "MyPref" file that SettingsAdapter opens. prefs, prefEditor and optionNames
            // are set here, before doInBackground starts, because buildItems reads them on the
            // worker.
            prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            prefEditor = prefs.edit();
            optionNames = getResources().getStringArray(R.array.optionsArray);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // wait until the billing setup and inventory query have finished
            while (!inventoryReady){
                Log.d(TAG, "inside");
                try {
                    // Polls every 400 ms; an interruption is only printed and the loop keeps
                    // waiting.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // premium is read inside buildItems, so the upgrade row reflects the inventory result;
            // after any billing failure it stays false.
            items = buildItems(optionNames, prefs);
            return null;
        }

        @Override
        protected void onPostExecute(Void item) {
            // Lets vector drawables referenced from resources load on older API levels; it is set
            // before the rows and their icons are inflated.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            recyclerView = findViewById(R.id.my_recycler_view);
            recyclerView.setAdapter(new SettingsAdapter(items, context));
            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // attach reuses any ItemClickSupport already tagged on this view. The rows attach on
            // the next layout, after this listener is set, so each row gets the click handler.
            ItemClickSupport.attach(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, final int position, View v) {
                    // Swipe rows are the even positions 2 to 16. For them, the dialog pre-checks
                    // the stored option so the current choice is marked.
                    if(position!=0 && position%2==0 && position<17){
                        int whichChecked = prefs.getInt("sw"+(position/2), 0);
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        AlertDialog dialog = builder.setTitle("Choose Action").setSingleChoiceItems(R.array.optionsArray, whichChecked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog and optionNames both come from R.array.optionsArray,
                                // so which indexes straight into optionNames.
                                String label = optionNames[which];
                                Object obj = items.get(position);
                                if(obj instanceof SwipeItem) {
                                    // Options 17, 18, 21, 22, 23 and 28 need permission to write
                                    // system settings and take the else branch; 28 also needs
                                    // premium.
                                    if (which != 17 && which != 18 && which != 21 && which != 22 && which != 23 && which != 28) {
                                        // Options above 23 are premium only. Among them, 29 and 30
                                        // also need API 28, 25 opens the app picker, and the rest
                                        // are saved directly. For example, which 26 with premium
                                        // saves sw(position/2) = 26; without premium it shows the
                                        // upgrade prompt instead.
                                        if (which > 23) {
                                            if (premium) {
                                                if ((which == 29 || which == 30) && !isAndroidP()) {
                                                    dialog.dismiss();
                                                    showAndroidPNotice();
                                                } else {
                                                    if (which == 25) {
                                                        // The picker saves the preference itself; this
                                                        // dialog closes without writing anything, so
                                                        // cancelling the picker keeps the old choice.
                                                        showAppPicker(position, which, obj, label);
                                                        dialog.dismiss();
                                                    } else {
                                                        prefEditor.putInt("sw" + (position / 2), which);
                                                        prefEditor.apply();
                                                        ((SwipeItem) obj).label = label;
                                                        recyclerView.getAdapter().notifyDataSetChanged();
                                                        dialog.dismiss();
                                                    }
                                                }
                                            }else{
                                                showUpgradePrompt();
                                                dialog.dismiss();
                                            }
                                        } else {
                                            // Options 0 to 23 outside the permission set need
                                            // nothing extra; for example, row 6 with which 5
                                            // stores sw3 = 5.
                                            prefEditor.putInt("sw" + (position / 2), which);
                                            prefEditor.apply();
                                            ((SwipeItem) obj).label = label;
                                            recyclerView.getAdapter().notifyDataSetChanged();
                                            dialog.dismiss();
                                        }

                                    }else {
                                        if((which == 28) && !premium){
                                            showUpgradePrompt();
                                            dialog.dismiss();
                                        }else{
                                            if (canWriteSettings()) {
                                                prefEditor.putInt("sw" + (position / 2), which);
                                                prefEditor.apply();
                                                ((SwipeItem) obj).label = label;
                                                recyclerView.getAdapter().notifyDataSetChanged();
                                                dialog.dismiss();
                                            } else {
                                                // In this branch the choice is saved only if
                                                // canWriteSettings reports true once
                                                // requestWriteSettings returns, and this dialog is
                                                // left open.
                                                requestWriteSettings();
                                                if (canWriteSettings()) {
                                                    prefEditor.putInt("sw" + (position / 2), which);
                                                    prefEditor.apply();
                                                    ((SwipeItem) obj).label = label;
                                                    recyclerView.getAdapter().notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        dialog.show();
                    }else if(position == 0){
                        // The switch takes its old state from preferences, not from the row, and
                        // writes the opposite value to both.
                        boolean previousChecked = prefs.getBoolean("activated", false);
                        Object obj = items.get(position);

                        if(obj instanceof ToggleItem) {
                            if(previousChecked) {
                                ((ToggleItem) obj).checked = false;
                                prefEditor.putBoolean("activated", false);
                                prefEditor.apply();
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }else {
                                ((ToggleItem) obj).checked = true;
                                prefEditor.putBoolean("activated", true);
                                prefEditor.apply();
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }else if(position == 18){
                        // Position 18 is the upgrade row; a tap starts the purchase whatever the
                        // premium flag says.
                        startPurchase();
                    }else if(position == 20){
                        openPlayStore();
                    }else if(position == 22) {
                        sendFeedback();
                    }
                }
            });

            // Any value other than 25, including the default 0, shows the notice.
            int msgNDShown = prefs.getInt("msgNDShown", 0);
            if(msgNDShown != 25){
                showNoDelayNotice();
            }

            // If the accessibility service is off, "activated" is forced off and row 0 is redrawn
            // to match, then the prompt offers the settings screen. This runs each time the task
            // finishes, so on each onCreate.
            if(!isAccessibilityServiceEnabled(context, FingerPrintService.class)){
                prefEditor.putBoolean("activated", false);
                prefEditor.apply();
                if(recyclerView != null) {
                    ((ToggleItem) items.get(0)).checked = false;
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                showAccessibilityPrompt();
            }
        }
    }

    /**
     * Last step of startup billing: every branch sets inventoryReady true, which releases
     * doInBackground. On success, premium becomes whether the inventory holds a purchase of
     * fpa_pro.
     */
    IabHelper.OnInventoryFinishedListener inventoryListener = new IabHelper.OnInventoryFinishedListener() {
        @Override
        public void onInventoryFinished(IabResult result, Inventory theInventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null){ inventoryReady = true; return;}

            // On failure premium keeps its earlier value, false at startup, and a toast shows the
            // result.
            if (result.isFailure()) {
                inventoryReady=true;
                Toast.makeText(MainActivity.this, "Failed to query inventory: "+result, Toast.LENGTH_LONG).show();
            }else {

                Log.d(TAG, "Query inventory was successful.");


                Purchase premiumPurchase = theInventory.getPurchase(fpa_pro);
                // Any non-null purchase record counts as owned; its details are not checked here.
                premium = (premiumPurchase != null);

                if(premium){

                }

                // Store the inventory
                inventory = theInventory;
                inventoryReady=true;
                Log.d(TAG, "User is " + (premium ? "PREMIUMapper" : "NOT PREMIUMapper"));
            }
        }
    };

    /**
     * The SKU used for both the inventory lookup and the purchase, so both must name the same
     * store product.
     */
    static final String fpa_pro = "fpa_pro";

    /**
     * Gets the purchase outcome. Failures and results that arrive after onDestroy are dropped
     * without a message. A successful fpa_pro purchase sets premium, which the click handler reads
     * on the next pick; rows already built are not rebuilt.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (purchase.getSku().equals(fpa_pro)) {
                Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                Toast.makeText(context, "Thank you for Upgrading to PRO.", Toast.LENGTH_LONG).show();
                premium = true;
                if(premium){

                }
            }
        }
    };

}
