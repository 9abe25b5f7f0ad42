/*
 * Base activity for the observatory screens. onCreate creates the shared DatePositionModel
 * controller and reads the default preferences. It then registers a Bluetooth broadcast receiver,
 * applies the keep-screen-on, font scale and language settings, and resets push topic
 * subscriptions; onDestroy undoes the receiver and listener registrations. The Bluetooth path runs
 * from loadPairedDevices through either a saved-device shortcut or showDeviceDialog to
 * connectDevice, whose BluetoothService reports back through bluetoothHandler. The set*Listener
 * methods are click targets that shift the controller's date by fixed amounts or open the
 * date/time dialog. onItemChanged keeps currentSettings in step with the controller.
 */
package com.sollazo.mobileobservatorypro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.bluetooth.BluetoothService;
import com.sollazo.mobileobservatorypro.bluetooth.DeviceListAdapter;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.draw.DateTimeSetterDialog;
import com.sollazo.mobileobservatorypro.draw.TimeChangeButtonsView;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.fragments.SkyViewFontSizeDialogFragment;
import com.sollazo.mobileobservatorypro.newlayout.MessageBar;
import com.sollazo.mobileobservatorypro.tools.NightLayout;
import com.sollazo.skyview.SliderSetting;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DurationFieldType;

import me.drakeet.support.toast.ToastCompat;

public abstract class AbstractMobileObservatoryActivity extends AppCompatActivity implements ItemChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private final static String TAG = "AbstractMobileObservatoryFrame";
    /**
     * Replaced by a copy of the incoming DatePosition on every onItemChanged call, and first
     * filled in onCreate from the controller before ObjectCoordinatesManager is set up with it.
     */
    protected DatePosition currentSettings = null;
    protected SharedPreferences preferences;
    protected DatePositionModel controller;
    protected TimeChangeButtonsView timeButtons;
    protected boolean pendingFlag;
    protected String pendingText;
    protected boolean initialized = true;


    /**
     * Extras of the launching intent; null when the intent carried none.
     */
    protected Bundle extras;

    // Bluetooth stuff
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Refilled from the adapter's bonded set in loadPairedDevices; the receiver checks it so
     * already paired devices are not added to the discovered list as well.
     */
    private final ArrayList<BluetoothDevice> pairedDevices = new ArrayList<>();
    /**
     * Backing list of discoveredAdapter; the receiver appends to it and then calls
     * notifyDataSetChanged so an open dialog shows the new entry.
     */
    private final ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();
    private AlertDialog discoveryDialog;
    private DeviceListAdapter pairedAdapter;
    private DeviceListAdapter discoveredAdapter;
    protected BluetoothService bluetoothService;
    /**
     * Registered for four actions in onCreate, but only ACTION_FOUND is acted on. Unnamed devices
     * are ignored, and a found device whose address equals the saved "BluetoothDevice" preference
     * is connected at once instead of being listed.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (!pairedDevices.contains(device) && (device.getName() != null)) {
                    discoveredDevices.add(device);
                    showMessage("Found device " + device.getName());
                    String bluetoothDevice = preferences.getString("BluetoothDevice", null);
                    if (device.getAddress().equals(bluetoothDevice)) {
                        connectDevice(device);
                    } else {
                        if (discoveredAdapter  != null)
                            discoveredAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Called only after the enable request returns OK. With no bonded devices it shows a message
     * and stops without starting discovery; otherwise it resets both lists, starts discovery and
     * opens the device dialog.
     */
    private void loadPairedDevices() {
        if (bluetoothAdapter == null)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedSet = bluetoothAdapter.getBondedDevices();
        if (pairedSet == null || pairedSet.size() == 0) {
            showMessage("No Paired Devices Found");
        } else {
            pairedDevices.clear();
            pairedDevices.addAll(pairedSet);
            discoveredDevices.clear();
            bluetoothAdapter.startDiscovery();
            if (pairedSet.size() > 0) {
                showDeviceDialog();
            }
        }
    }

    /**
     * Reads the preference with a default of true, so the screen stays on unless the user turned
     * it off; any failure while changing window flags is ignored.
     */
    private void applyKeepScreenOn() {
        try {
            boolean keepScreenOn = preferences.getBoolean("preferenceKeepScreenOn", true);
            if (keepScreenOn)
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
    }

    /**
     * If a saved device is among the paired ones, it connects directly and no dialog appears. The
     * adapters and the dialog are kept in fields so the receiver can refresh the discovered list
     * and bluetoothHandler can dismiss the dialog once connected.
     */
    private void showDeviceDialog() {
        if (connectSavedDevice())
            return;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.bluetooth_list, null);
        ListView pairedList = (ListView) dialogView.findViewById(R.id.listView);
        ListView discoveredList = (ListView) dialogView.findViewById(R.id.listViewDiscovered);
        pairedAdapter = new DeviceListAdapter(AbstractMobileObservatoryActivity.this, pairedDevices);
        discoveredAdapter = new DeviceListAdapter(AbstractMobileObservatoryActivity.this, discoveredDevices);
        pairedList.setAdapter(pairedAdapter);
        discoveredList.setAdapter(discoveredAdapter);
        pairedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = (BluetoothDevice) pairedAdapter.getItem(position);
                connectDevice(device);
            }
        });
        discoveredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = (BluetoothDevice) discoveredAdapter.getItem(position);
                connectDevice(device);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(AbstractMobileObservatoryActivity.this);
        builder.setView(dialogView);
        discoveryDialog = builder.create();
        discoveryDialog.setCanceledOnTouchOutside(true);
        discoveryDialog.show();
        new NightLayout(this, null).attachToDialog(discoveryDialog);
    }

    /**
     * Skips the prompt when this address is already the saved one. The dialog cannot be cancelled,
     * so the user must answer Yes or No.
     */
    private void askSaveDevice(final BluetoothDevice device) {
        final String address = device.getAddress();
        String d = preferences.getString("BluetoothDevice", null);
        if (d != null && d.equals(address))
            return;
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.SaveBluetoothDevice)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("BluetoothDevice", address);
                        editor.commit();
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        SharedPreferences.Editor editor = preferences.edit();
                        // Putting null removes the key, so connectSavedDevice and the receiver
                        // will no longer auto-connect.
                        editor.putString("BluetoothDevice", null);
                        editor.commit();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = adb.create();
        alert.show();
        new NightLayout(this, null).attachToDialog(alert);
    }


    private void showTimeDialog() {
        DateTimeSetterDialog dialog = DateTimeSetterDialog.newInstance(controller, false);
        dialog.show(getSupportFragmentManager(), "TimeDateSetterDialogNew");
    }

    private void showMessage(String message) {
        MessageBar.INSTANCE.show(this, findViewById(android.R.id.content), message);
    }

    private void showSetTimeMessage() {
        MessageBar.INSTANCE.show(this, findViewById(android.R.id.content), R.string.SetToCurrentTime);
    }

    /**
     * Looks up fontScales at the stored index (default 3) and writes it into the given
     * configuration. In onCreate that configuration is the live resources configuration.
     * scaledDensity is rebuilt from it: for example, a scale of 1.2 on density 2.0 gives 2.4.
     */
    private void applyFontScale(Configuration basicConfiguration) {
        int index = preferences.getInt(SliderSetting.GeneralFontSize.getKey(), 3);
        basicConfiguration.fontScale = SkyViewFontSizeDialogFragment.fontScales[index];
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = basicConfiguration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(basicConfiguration, metrics);
    }


    /**
     * A new BluetoothService is created for every connection. Discovery is stopped once a device
     * has been chosen, and the user is then offered to remember it.
     */
    private void connectDevice(BluetoothDevice device) {
        bluetoothService = new BluetoothService(this, bluetoothHandler);
        bluetoothService.connect(device);
        if ((bluetoothAdapter != null) && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        askSaveDevice(device);
    }

    /**
     * Connects to the first paired device whose address matches the saved preference. With nothing
     * saved, the lookup is null, no address matches, and it returns false.
     */
    private boolean connectSavedDevice() {
        String bluetoothDevice = preferences.getString("BluetoothDevice", null);
        for (BluetoothDevice device : pairedDevices) {
            if (device.getAddress().equals(bluetoothDevice)) {
                connectDevice(device);
                return true;
            }
        }
        return false;
    }

    /**
     * Must run after the subclass has set its layout, since findViewById returns null before that.
     * The preference listener is registered here rather than in onCreate, so keep-screen-on
     * changes are only followed once this is called.
     */
    protected void setupTimeButtons(Bundle savedInstanceState) {
        timeButtons = (TimeChangeButtonsView) findViewById(R.id.timeChangeButtonsView);
        preferences.registerOnSharedPreferenceChangeListener(this);
        timeButtons.bindController(controller);
    }

    @Override
    public void onItemChanged(DatePosition view, boolean mode) {
        currentSettings = view.copy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        // Only an OK result for request code 10 continues into loading paired devices.
        if (requestCode == 10) {
            Log.d("Bluetooth", "activated");
            loadPairedDevices();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters: the controller must exist before currentSettings is copied from it, and
     * currentSettings must exist before ObjectCoordinatesManager receives it. Preferences are
     * loaded before the keep-screen-on, font and language steps read them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG + ":onCreate", "start ");
        JodaTimeAndroid.init(this);
        extras = getIntent().getExtras();
        controller = new DatePositionModel(this, savedInstanceState, true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The navigation bar is painted black only on API 21 and later; older versions keep only
        // the fullscreen flag.
        if (Build.VERSION.SDK_INT < 21)
            ;
        else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }
        currentSettings = controller.getDateTime().copy();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        controller.addDateListener(this);
        ObjectCoordinatesManager.getInstance(this, currentSettings);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Register for broadcasts on BluetoothAdapter state change
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(bluetoothReceiver, filter);
        applyKeepScreenOn();
        applyFontScale(getResources().getConfiguration());
        // "default" means the system language. Push topics fall back to English, so for example
        // "fr" subscribes to "alertsen" and "allen".
        String language = preferences.getString("preferenceLanguage", "default");
        if (Objects.equals(language, "default"))
            language = Locale.getDefault().getLanguage();
        // Push topics exist only for English and German
        String topicLanguage = Objects.equals(language, "en") || Objects.equals(language, "de") ? language : "en";
        // Push setup is wrapped so that a failure there cannot stop the locale from being applied
        // below.
        try {
            PushSubscriptions.init(this);
            // subscribe skips topics it has already recorded, so clearing first forces both topics
            // to be subscribed again. It also drops the topics of a previously used language.
            PushSubscriptions.unsubscribeAll();
            PushSubscriptions.subscribe("alerts" + topicLanguage);
            PushSubscriptions.subscribe("all" + topicLanguage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The locale is set on a copy of the current configuration and then pushed to the base
        // context's resources.
        Resources resources = getBaseContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        Locale locale = new Locale(language);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        controller.removeDateListener(this);
        if (timeButtons != null)
            timeButtons.unbindController();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Discovery is cancelled and the service stopped whenever the activity leaves the
        // foreground; onResume restarts a service whose state reads 0.
        if ((bluetoothAdapter != null) && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (bluetoothService != null)
            bluetoothService.stop();
        super.onPause();
    }

    protected void onResume() {
        Log.d(TAG + ":onResume", "start");
        super.onResume();
        if (bluetoothService != null) {
            Log.d(TAG + ":onResume", "bluetoothService");
            if (bluetoothService.getState() == 0) {
                // Start the Bluetooth services
                bluetoothService.start();
            }
        }
        // If notifying the date listeners throws, the activity is closed rather than left showing
        // inconsistent state.
        try {
            controller.notifyDateListeners(this, true);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Lets the controller write its state into the bundle, which onCreate passes back to the
     * DatePositionModel constructor.
     */
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        Log.d(TAG + ":onSaveInstanceState", "start");
        controller.notifyStateSavers(out);
        controller.saveViewState(out);
        Log.d(TAG + ":onSaveInstanceState", "finished");
    }


    /**
     * Any preference key change triggers a fresh keep-screen-on check, whichever key changed.
     */
    public void onSharedPreferenceChanged(final SharedPreferences arg0, final String arg1) {
        applyKeepScreenOn();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receives the BluetoothService reports, keyed by msg.what. For case 1, an arg1 of 3 dismisses
     * the device dialog. Cases 2 and 3 log bytes: case 2 decodes only the first arg1 bytes and
     * case 3 the whole buffer. Cases 4 and 5 show a short toast.
     */
    private final Handler bluetoothHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 3:
                            if (discoveryDialog != null)
                                discoveryDialog.dismiss();
                    }
                    break;
                case 2:
                    byte[] buf = (byte[]) msg.obj;
                    String readMessage = new String(buf, 0, msg.arg1);
                    Log.d("Read", readMessage);
                    break;
                case 3:
                    byte[] buf2 = (byte[]) msg.obj;
                    String writeMessage = new String(buf2);
                    Log.d("Write", writeMessage);
                    break;
                case 4:
                    // show the connected device's name
                    String mConnectedDeviceName = msg.getData().getString("device_name");
                    ToastCompat.makeText(AbstractMobileObservatoryActivity.this, "Connected to " + mConnectedDeviceName, 0).show();

                    break;
                case 5:
                    ToastCompat.makeText(AbstractMobileObservatoryActivity.this, msg.getData().getString("toast"), 0).show();
                    break;
            }
        }
    };

    /**
     * Opens the same date/time dialog as setTimeClickListener.
     */
    public void setDateClickListener(View v) {
        showTimeDialog();
    }

    /**
     * Like the other set*Listener methods, this is a click target: it calls advanceDate with a
     * Joda duration field and a signed amount, here -1 day.
     */
    public void setM1dListener(View v) {
        controller.advanceDate(this, DurationFieldType.days(), -1, true);
    }

    public void setM1hListener(View v) {
        controller.advanceDate(this, DurationFieldType.hours(), -1, true);
    }

    public void setM1mListener(View v) {
        controller.advanceDate(this, DurationFieldType.months(), -1, true);
    }

    public void setM1minListener(View v) {
        controller.advanceDate(this, DurationFieldType.minutes(), -1, true);
    }

    /**
     * Steps back by 86164091 milliseconds, which is 23 h 56 min 4.091 s, almost four minutes short
     * of a calendar day.
     */
    public void setM1sdListener(View v) {
        controller.advanceDate(this, DurationFieldType.millis(), -86164091, true);
    }

    public void setM1wListener(View v) {
        controller.advanceDate(this, DurationFieldType.days(), -7, true);
    }

    public void setM1yListener(View v) {
        controller.advanceDate(this, DurationFieldType.years(), -1, true);
    }

    /**
     * The tip dialog decides for itself whether to appear; the date is then reset to the current
     * time and a confirmation message is shown.
     */
    public void setNowListener(View v) {
        TipOfTheDayDialog.newInstance(R.string.NowButton, R.string.NowButtonHelp, "NOW_BUTTON")
                .showIfNeeded(getSupportFragmentManager(), "NOW_BUTTON", this, "NOW_BUTTON");

        controller.resetToNow(this, true);
        showSetTimeMessage();
    }

    public void setP1dListener(View v) {
        controller.advanceDate(this, DurationFieldType.days(), 1, true);
    }

    public void setP1hListener(View v) {
        controller.advanceDate(this, DurationFieldType.hours(), 1, true);
    }

    public void setP1mListener(View v) {
        controller.advanceDate(this, DurationFieldType.months(), 1, true);
    }

    public void setP1minListener(View v) {
        controller.advanceDate(this, DurationFieldType.minutes(), 1, true);
    }

    /**
     * The forward counterpart: it adds 86164091 ms, or 23 h 56 min 4.091 s.
     */
    public void setP1sdListener(View v) {
        controller.advanceDate(this, DurationFieldType.millis(), 86164091, true);
    }

    public void setP1wListener(View v) {
        controller.advanceDate(this, DurationFieldType.days(), 7, true);
    }

    public void setP1yListener(View v) {
        controller.advanceDate(this, DurationFieldType.years(), 1, true);
    }

    public void showTabsMenu(View v) {
    }

    public void setTimeClickListener(View v) {
        showTimeDialog();
    }

}
