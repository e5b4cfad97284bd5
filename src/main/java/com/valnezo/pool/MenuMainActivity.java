/*
 * Runs the main menu. A GameRenderer draws a table behind the buttons, and clicks, touches and
 * checkbox changes go to small listener classes that act on this activity. Starting a game passes
 * the mode and names both as intent extras and as GameActivity statics, sometimes after an AR info
 * screen. Dialogs cover Bluetooth setup, hot-seat names, device choice, connecting and refusal.
 * BluetoothHelper callbacks are posted to the UI thread as runnables. The preferences panel loads
 * its widgets from GameSettings when opened and writes them to the default SharedPreferences when
 * closed.
 */
package com.valnezo.pool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnezo.billiards.billaboom.R;
import com.valnezo.bluetooth.BluetoothHelper;
import com.valnezo.bluetooth.BluetoothListener;
import com.valnezo.bluetooth.BluetoothState;
import com.valnezo.util.GameSettings;

import java.util.ArrayList;
import java.util.Set;

public class MenuMainActivity extends Activity 
		implements BluetoothListener
{
	protected static final String LICENSE_VARIABLE = "Decompilation or disassembly prohibited. " +
														"You may not extract any information, " +
														"disassemble, decompile or otherwise attempt " +
														"to derive the source code of this software. " +
														"If you read this you have committed a " +
														"crime of decompilation the application";
	 
	/**
	 * Reset to 1 in each onCreate and saved as "pubIdPref" when the preferences panel closes.
	 */
	public static int publicId;
	boolean visible = true;
	/**
	 * Static, so GameActivity reads it directly for its exit prompt. It is also sent as the
	 * "editor" intent extra.
	 */
	static boolean editorMode;
	/**
	 * Cleared when startGame launches a game. GameActivity.onDestroy sets it back to true after
	 * its autosave.
	 */
	static boolean startedFromMenu = false;
	
	boolean preferencesShown;
	private boolean aboutShown;

    private GLSurfaceView menuGlView;
    /**
     * Static and replaced in each onCreate. needsReload is set on create and on every resume so
     * the renderer reloads.
     */
    static GameRenderer menuRenderer;
    
    private View.OnTouchListener touchListener;
    
    boolean arInfoShown = false;
    
    ProgressDialog progressDialog;
    
    float tiltSensitivity;
    
    /**
     * Shows the loading screen, which onResume hides again, then fills the extras and statics and
     * launches with no transition animation. For mode 3 both names become name1, e.g. startGame(3,
     * "P1", "P2") leaves name1 and name2 as "P1".
     */
    final void startGame(int gameModeExtra, String name1Extra, String name2Extra)
    {
    	MenuMainActivity.startedFromMenu = false;

		this.arInfoShown = false;
		
		findViewById(R.id.loadingScreen).setVisibility(View.VISIBLE);
		
		Intent i = new Intent(this, GameActivity.class);
		i.putExtra("name1", name1Extra);
		i.putExtra("name2", name2Extra);
		i.putExtra("editor", editorMode);
		GameActivity.gameMode = gameModeExtra;
		GameActivity.name1 = name1Extra;
		GameActivity.name2 = name2Extra;
		if (GameActivity.gameMode == 3)
		{
			GameActivity.name2 = name1Extra;
		}
		startActivity(i);
		overridePendingTransition(0, 0);
    }
    
    // starts the game directly unless the AR info screen has to be shown first
    static void startGameOrShowArInfo(MenuMainActivity activity, int gameModeExtra, String name1Extra, String name2Extra)
    {
    	// Goes straight to the game only when the AR info was seen before and the AR-ask setting
    	// is off. Otherwise the info runnable is posted and arInfoShown is set, e.g. on the very
    	// first start the flag reads false, so the info appears.
    	if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("setArInfoViewed", false)
    			&& !GameSettings.isArAskEnabled(activity))
    	{
    		activity.startGame(gameModeExtra, name1Extra, name2Extra);
    	}
    	else
    	{
    		activity.runOnUiThread(new ArInfoRunnable(activity, gameModeExtra, name1Extra, name2Extra));
    		activity.arInfoShown = true;
    	}
    	// The viewed flag is written after the check, so it first takes effect on the next call.
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
    	editor.putBoolean("setArInfoViewed", true);
    	editor.commit();
    }
    
    static void startBluetoothServer(MenuMainActivity activity)
    {
    	// The listener is registered before start so that the helper's callbacks reach this
    	// activity.
    	BluetoothHelper.getInstance().setListener(activity);
    	BluetoothHelper.getInstance().start();
    }
    
    /**
     * Opens the device chooser (dialog 1) and posts the search runnable. Each bonded device is
     * then reported through onDeviceFound as if discovery had found it. Any exception from the
     * adapter is swallowed, leaving only the search.
     */
    static void startBluetoothClient(MenuMainActivity activity)
    {
    	BluetoothHelper.getInstance().setListener(activity);
    	activity.showDialog(1);
    	activity.runOnUiThread(new DeviceSearchRunnable(activity));
    	try
    	{
    		Set<BluetoothDevice> bondedDevices = BluetoothHelper.getInstance().adapter.getBondedDevices();
    		if (bondedDevices.size() > 0)
    		{
    			for (BluetoothDevice device : bondedDevices)
    			{
    				activity.onDeviceFound(device);
    			}
    			return;
    		}
    	}
    	catch (Exception e)
    	{
    	}
    }
    
    /**
     * Launch counter kept under "PLAYED" in the private "Options" preferences.
     */
    private int playedCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
    	// Created before the layout is set and inserted at index 0 of the container, so the menu
    	// buttons draw over the table.
    	this.menuGlView = new GLSurfaceView(this); 
        setContentView(R.layout.menu);
        
        FrameLayout container = (FrameLayout)(this.findViewById(R.id.mainContainer));
        container.addView(this.menuGlView, 0);
		
		MenuMainActivity.menuRenderer = new GameRenderer(this, true);
		MenuMainActivity.menuRenderer.needsReload = true;
		menuGlView.setRenderer(MenuMainActivity.menuRenderer);
		
		this.touchListener = new MenuTouchListener(this);
        container.setOnTouchListener(this.touchListener);

        View.OnClickListener clickListener = new MenuButtonClickListener(this);
        
        new SecondaryMenuListener(this);
        
        findViewById(R.id.menuPlaySoloButton).setOnClickListener(clickListener);
        findViewById(R.id.menuAboutButton).setOnClickListener(clickListener);
        findViewById(R.id.menuEditorButton).setOnClickListener(clickListener);
        		
        // disable bluetooth button
        findViewById(R.id.menuPlayBluetoothButton).setOnClickListener(clickListener);
        findViewById(R.id.menuPlayHotseatButton).setOnClickListener(clickListener);
        findViewById(R.id.menuPlayBluetoothButton).setVisibility(View.GONE);
        findViewById(R.id.menuBillaboomLogo).setVisibility(View.VISIBLE);
        findViewById(R.id.menuStandardLogo).setVisibility(View.GONE);
        findViewById(R.id.billaboomAboutLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.billaboomAboutLayout1).setVisibility(View.VISIBLE);
        findViewById(R.id.aboutStandardLogo).setVisibility(View.GONE);
        findViewById(R.id.menuSettingsButton).setOnClickListener(clickListener);

        ScreenHelper.init(this);
        
        findViewById(R.id.settingsChoosePubButton).setVisibility(View.GONE);

        MenuMainActivity.publicId = 1;
        
        // showing info only at 5th and 13th usage //
        SharedPreferences options = getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Each onCreate counts as one use. For example, a stored 4 becomes 5 here, shows the info
        // panel with its two buttons, and 5 is written back.
        this.playedCount = options.getInt("PLAYED", 0);
        this.playedCount += 1;
        if (this.playedCount == 5 || this.playedCount == 13)
        {
        	findViewById(R.id.splashGameInfoLayout).setVisibility(View.VISIBLE);
        	findViewById(R.id.splashGameInfoButton1).setOnClickListener(new GameInfoButton1ClickListener(this));
        	findViewById(R.id.splashGameInfoButton2).setOnClickListener(new GameInfoButton2ClickListener(this));
        	String html = getResources().getString(R.string.game_comment_info);
        	((TextView)(findViewById(R.id.splashGameInfoText))).setText(Html.fromHtml(html));
        }
        
        SharedPreferences.Editor editor = options.edit();
        editor.putInt("PLAYED", this.playedCount);
        editor.commit();
        
        findViewById(R.id.menuHiderBorder).setOnClickListener(
        		new HiderBorderClickListener(this));
    }
    
    @Override
    public final void onBluetoothEnabled()
    {
		// Starts the helper once Bluetooth reports it is enabled.
		BluetoothHelper.getInstance().start();
	}
    
    @Override
    public final void onStateChanged(int status)
	{	    		   		    
	}
    
    /**
     * Links are added to the three about texts on every call. The about panel and the button
     * column are shown exclusively of each other, and the hider container is hidden while about is
     * open.
     */
    final void showAbout(boolean show)
    {
    	Linkify.addLinks((TextView)findViewById(R.id.aboutLink1), Linkify.ALL);
    	Linkify.addLinks((TextView)findViewById(R.id.aboutLink2), Linkify.ALL);
    	Linkify.addLinks((TextView)findViewById(R.id.aboutLink3), Linkify.ALL);
    	findViewById(R.id.menuAboutContainer).setVisibility(show ? View.VISIBLE : View.GONE);
    	findViewById(R.id.menuButtonsContainer).setVisibility(show ? View.GONE : View.VISIBLE);
    	findViewById(R.id.menuHiderContainer).setVisibility(!show ? View.VISIBLE : View.GONE);
    	this.aboutShown = show;
    }
    
    @Override
    public final void onDiscoveryFinished()
	{
		
	}
    
    @Override
    public final void onConnected()
	{
		// This callback and the other Bluetooth callbacks below post a runnable through
		// runOnUiThread, so their view work runs on the UI thread whatever thread calls them.
		runOnUiThread(new ConnectedRunnable(this));
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Request, result and data are handed to a runnable posted on the UI thread rather than
    	// handled inline.
    	runOnUiThread(new ActivityResultRunnable(this, requestCode, resultCode, data));
	}
    
    /**
     * Closes one layer per press: skybox boxes, AR info, pub chooser, preferences, about. Closing
     * preferences through showPreferences(false) also saves them. With nothing open, the default
     * back handling runs.
     */
    @Override
	public void onBackPressed()
	{
		if (this.skyboxOpen)
		{
			this.skyboxOpen = false;
			findViewById(R.id.clickableSkyboxBox1).setVisibility(View.GONE);
			findViewById(R.id.clickableSkyboxBox2).setVisibility(View.GONE);
			findViewById(R.id.clickableSkyboxBox3).setVisibility(View.GONE);
			findViewById(R.id.clickableSkyboxBox4).setVisibility(View.GONE);
			findViewById(R.id.clickableSkyboxBox5).setVisibility(View.GONE);
			findViewById(R.id.clickableSkyboxBox6).setVisibility(View.GONE);
		}
		else if (this.arInfoShown)
		{
			findViewById(R.id.splashARInfoLayout).setVisibility(View.GONE);
			this.arInfoShown = false;
		}
		else if (this.choosePubShown)
		{
			findViewById(R.id.settingsChoosePubContainer).setVisibility(View.GONE);
			this.choosePubShown = false;
		}
		else if (this.preferencesShown)
		{
			this.showPreferences(false);
		}
		else if (this.aboutShown)
		{
			this.showAbout(false);
		}
		else
		{
			super.onBackPressed();
		}
	}
    
    
    /**
     * Ids: 4 Bluetooth setup, 5 hot-seat names, 1 device chooser, 2 connecting progress, 3 refused
     * connection. Ids 4, 5 and 1 call show() on their dialog here. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
    	if (id == 4)
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getString(R.string.bluetoothSettingsHeader));
    		
    		View view = ((LayoutInflater)this.
    				 getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_main_bluetooth_dialog, null);

    		builder.setView(view);
    		EditText textBox1 = (EditText)view.findViewById(R.id.dialogNamesTextBox1);
    		
    		// The helper is initialised before its adapter is read, and the adapter's name becomes
    		// the default player name. A stored "player_name_1" takes precedence.
    		BluetoothHelper.getInstance().init(this);
    		String defaultName = BluetoothHelper.getInstance().adapter.getName();

    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		textBox1.setText(prefs.getString("player_name_1", defaultName));
    		
    		TextView infoBox = (TextView)view.findViewById(R.id.dialogNamesBluetoothInfo);
    		infoBox.setText(Html.fromHtml(getString(R.string.bluetoothInfo)));
    		
    		builder.setPositiveButton(getString(R.string.bluetoothServer), new BluetoothServerClickListener(this, 
    				prefs, 
    				textBox1));
    		builder.setNeutralButton(getString(R.string.bluetoothClient), new BluetoothClientClickListener(this, 
    				prefs, 
    				textBox1));
    		builder.setNegativeButton(getString(R.string.bluetoothSettings), new BluetoothSettingsClickListener(this));
    		
    		dialog = builder.create();
    		dialog.show();
		}
    	else if (id == 5)
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getString(R.string.hotSeatHeader));
    		
    		View view = ((LayoutInflater)this.
    				 getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_main_hotseatnames_dialog, null);

    		builder.setView(view);
    		EditText textBox1 = (EditText)view.findViewById(R.id.dialogNamesTextBox1);
    		EditText textBox2 = (EditText)view.findViewById(R.id.dialogNamesTextBox2);
    		
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		// Stored names win. The string resources are used only when no name was saved before.
    		textBox1.setText(prefs.getString("player_name_1", this.getString(R.string.player1DefaultName)));
    		textBox2.setText(prefs.getString("player_name_2", this.getString(R.string.player2DefaultName)));
    		
    		textBox2.setVisibility(View.VISIBLE);
    		
    		TextView infoBox = (TextView)view.findViewById(R.id.dialogNamesHotSeatInfo);
    		infoBox.setText(Html.fromHtml(getString(R.string.hotseatInfo)));
    		
    		builder.setPositiveButton(getString(R.string.ok), new HotseatNamesClickListener(this, 
    				prefs, 
    				textBox1, 
    				textBox2));
    		
    		dialog = builder.create();
    		dialog.show();
		}
    	else if (id == 1)
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getString(R.string.bluetoothClientSettings));
    		
    		View view = ((LayoutInflater)this.
    				 getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_main_bluetoothchoosedevice_dialog, null);
    		
    		builder.setView(view);
    		
    		this.deviceList = (ListView)view.findViewById(R.id.dialogChooseDeviceList);
			// The adapter is built over foundDevices, so the list shows whatever that list holds
			// when the adapter redraws.
			this.deviceAdapter = new ArrayAdapter(
                    this, R.layout.simple_list_item, this.foundDevices);
			this.deviceList.setAdapter(this.deviceAdapter);
			this.deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
    		
    		// Also kept in the private dialog field, apart from the local that is returned.
    		this.dialog = builder.create();
    		this.dialog.show();
    		dialog = this.dialog; 
		}
    	else if (id == 2)
    	{
    		this.progressDialog = ProgressDialog.show(this, 
    				"",
    				this.getString(R.string.bluetoothConnecting), 
    				true);
    		this.progressDialog.setCancelable(true);
    		// Cancelling the connecting dialog is reported to ConnectingCancelListener.
    		this.progressDialog.setOnCancelListener(new ConnectingCancelListener(this));
    		dialog = this.progressDialog;
		}
    	else if (id == 3)
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Connection not accepted").setCancelable(true);
    		builder.setPositiveButton(this.getString(R.string.ok), new ConnectionRefusedClickListener(this));
    		
    		dialog = builder.create();
		}
    	return dialog;
    }
        
    /**
     * Handicap 2 is enabled only while handicap 1 is checked, and simple pub only while pub is
     * checked. The choose-pub button text is full alpha (255) when simple pub is checked and faded
     * (100) otherwise.
     */
    public final void updatePubButton()
    {
    	findViewById(R.id.settingsHandicap2Checkbox).setEnabled(
        		((CheckBox)findViewById(R.id.settingsHandicap1Checkbox)).isChecked());
    	findViewById(R.id.settingsRenderPubSimpleCheckbox).setEnabled(
        		((CheckBox)findViewById(R.id.settingsRenderPubCheckbox)).isChecked());
        boolean pubSimple = ((CheckBox)findViewById(R.id.settingsRenderPubSimpleCheckbox)).isChecked();
    	((Button)findViewById(R.id.settingsChoosePubButton)).setTextColor(Color.argb(pubSimple ? 255 : 100, 255, 255, 255));
    }
    
    @SuppressWarnings("deprecation")
	final void showPreferences(boolean show)
    {
    	this.preferencesShown = show;
    	
    	findViewById(R.id.menuPrefferencesContainer).setVisibility(this.preferencesShown ? View.VISIBLE : View.GONE);
    	findViewById(R.id.menuButtonsContainer).setVisibility(this.preferencesShown ? View.GONE : View.VISIBLE);
    	findViewById(R.id.menuHiderContainer).setVisibility(!this.preferencesShown ? View.VISIBLE : View.GONE);
    	
    	// The widgets are loaded from GameSettings first, then updatePubButton matches the enabled
    	// states to those values, and only then are the change listeners attached.
    	if (show)
    	{	
    		((CheckBox)findViewById(R.id.settingsHandicap1Checkbox)).setChecked(GameSettings.isHandicap1Enabled(this));
    		((CheckBox)findViewById(R.id.settingsHandicap2Checkbox)).setChecked(GameSettings.isHandicap2Enabled(this));
    		((CheckBox)findViewById(R.id.settingsARCheckbox)).setChecked(GameSettings.isArEnabled(this));
    		((CheckBox)findViewById(R.id.settingsARAskCheckbox)).setChecked(GameSettings.isArAskEnabled(this));
    		((CheckBox)findViewById(R.id.settingsARTableLegsCheckbox)).setChecked(GameSettings.isArTableLegsEnabled(this));
    		((CheckBox)findViewById(R.id.settingsRenderPubCheckbox)).setChecked(GameSettings.isPubEnabled(this));
    		((CheckBox)findViewById(R.id.settingsRenderPubSimpleCheckbox)).setChecked(GameSettings.isPubSimpleEnabled(this));
    		((CheckBox)findViewById(R.id.settingsRenderShadowsCheckbox)).setChecked(GameSettings.isShadowsEnabled(this));
    		((CheckBox)findViewById(R.id.settingsRenderReflectionsCheckbox)).setChecked(GameSettings.isReflectionsEnabled(this));
    		
    		int powerbarType = GameSettings.getPowerbarLayout(this);
    		((RadioButton)findViewById(R.id.settingsPowerbar1Radio)).setChecked(powerbarType == 1);
    		((RadioButton)findViewById(R.id.settingsPowerbar2Radio)).setChecked(powerbarType == 2);
    		
    		
    		((SeekBar)findViewById(R.id.settingsARScaleSeekBar)).setProgress(
    				GameSettings.getArScale(this));
    		

    		
    		this.updatePubButton();
    		
    		CompoundButton.OnCheckedChangeListener settingsListener = new SettingsChangeListener(this);
    		CompoundButton.OnCheckedChangeListener arListener = new ArSettingChangeListener(this);
    		CompoundButton.OnCheckedChangeListener arAskListener = new ArAskSettingChangeListener(this);

    		((CheckBox)findViewById(R.id.settingsHandicap1Checkbox)).setOnCheckedChangeListener(settingsListener);
    		((CheckBox)findViewById(R.id.settingsHandicap2Checkbox)).setOnCheckedChangeListener(settingsListener);
    		((CheckBox)findViewById(R.id.settingsARCheckbox)).setOnCheckedChangeListener(arListener);
    		((CheckBox)findViewById(R.id.settingsARAskCheckbox)).setOnCheckedChangeListener(arAskListener);
    		((CheckBox)findViewById(R.id.settingsARTableLegsCheckbox)).setOnCheckedChangeListener(settingsListener);
    		((CheckBox)findViewById(R.id.settingsRenderPubCheckbox)).setOnCheckedChangeListener(settingsListener);
    		((CheckBox)findViewById(R.id.settingsRenderPubSimpleCheckbox)).setOnCheckedChangeListener(settingsListener);
    		((CheckBox)findViewById(R.id.settingsRenderShadowsCheckbox)).setOnCheckedChangeListener(settingsListener);
    		((CheckBox)findViewById(R.id.settingsRenderReflectionsCheckbox)).setOnCheckedChangeListener(settingsListener);
    	}
    	else
    	{	    			    		
    		// On close every widget is read back and committed in one edit to the default
    		// preferences.
    		boolean ar = ((CheckBox)findViewById(R.id.settingsARCheckbox)).isChecked();
    		boolean arAsk = ((CheckBox)findViewById(R.id.settingsARAskCheckbox)).isChecked();
    		boolean arLegs = ((CheckBox)findViewById(R.id.settingsARTableLegsCheckbox)).isChecked();
    		boolean pub = ((CheckBox)findViewById(R.id.settingsRenderPubCheckbox)).isChecked();
    		boolean pubSimple = ((CheckBox)findViewById(R.id.settingsRenderPubSimpleCheckbox)).isChecked();
    		boolean shadows = ((CheckBox)findViewById(R.id.settingsRenderShadowsCheckbox)).isChecked();
    		boolean reflections = ((CheckBox)findViewById(R.id.settingsRenderReflectionsCheckbox)).isChecked();
    		boolean handicap1 = ((CheckBox)findViewById(R.id.settingsHandicap1Checkbox)).isChecked();
    		boolean handicap2 = ((CheckBox)findViewById(R.id.settingsHandicap2Checkbox)).isChecked();
    		
    		// Saved as 1 or 2, the values loading checks for.
    		int powerLayout = ((RadioButton)findViewById(R.id.settingsPowerbar1Radio)).isChecked() ? 1 : 2;
    		
    		// The seek bar's raw progress is stored unchanged and is read back into the same bar
    		// by GameSettings.getArScale.
    		int scale = ((SeekBar)findViewById(R.id.settingsARScaleSeekBar)).getProgress();
    		
    		int pubId = MenuMainActivity.publicId;
    		
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		SharedPreferences.Editor editor = prefs.edit();

    		editor.putBoolean("arPref", ar);
    		editor.putBoolean("arAskPref", arAsk);
    		editor.putBoolean("arLegsPref", arLegs);
    		editor.putBoolean("pubPref", pub);
    		editor.putInt("pubIdPref", pubId);
    		editor.putBoolean("pubSimplePref", pubSimple);
    		editor.putBoolean("shadowsPref", shadows);
    		editor.putBoolean("reflectionsPref", reflections);
    		editor.putBoolean("predicted1Pref", handicap1);
    		editor.putBoolean("predicted2Pref", handicap2);
    		// Stored as a string, "1" or "2", not as an int.
    		editor.putString("powerLayoutPref", powerLayout + "");
    		editor.putInt("arScalePref", scale);

    		editor.commit();
    	}
    }
    
    @Override
    public void onDestroy()
    {
    	// Stops the shared Bluetooth helper when the menu is destroyed.
    	BluetoothHelper.getInstance().stop();
    	
    	super.onDestroy();
    }
    
    @Override
	protected void onPause() 
	{
		this.menuGlView.onPause();
		super.onPause();
	}
    
    @Override
	protected void onResume() 
	{   
		// Overlay flags are cleared on return from a game. The loading screen shown by startGame
		// is hidden again.
		this.skyboxOpen = false;
		this.arInfoShown = false;
		
		this.menuGlView.onResume();
		
		super.onResume();
		
		menuRenderer.needsReload = true;
		
		findViewById(R.id.loadingScreen).setVisibility(View.GONE);
	}
    
    
	@Override
	public final void onConnectionFailed() 
	{
		runOnUiThread(new ConnectionFailedRunnable(this));
	}

	@Override
	public final void onDisconnected() 
	{
		runOnUiThread(new DisconnectedRunnable(this));
	}

	@Override
	public final void onDeviceFound(BluetoothDevice d) 
	{
		runOnUiThread(new DeviceFoundRunnable(this, d));
	}
	
	protected boolean choosePubShown;
	
	/**
	 * foundDevices backs the chooser's adapter.
	 */
	ArrayList devices = new ArrayList();
	ArrayList foundDevices = new ArrayList();
	
	ListView deviceList;
	ListAdapter deviceAdapter;
	
	/**
	 * Holds the device chooser built for dialog id 1.
	 */
	private Dialog dialog;
	@Override
	public final void onStateReceived(BluetoothState finalState, int loadedNumber) 
	{
		
	}
	
	/**
	 * Cleared by onBackPressed and onResume. While true, back closes the six skybox boxes first.
	 */
	private boolean skyboxOpen;
    
    
}
