/*
 * Drives the menu's Bluetooth setup and two-phone games under Robolectric's Bluetooth shadows. The
 * other phone is Far, a daemon thread on the far end of a shadow socket. Frames are one type byte,
 * an int length and that many body bytes. Received frames collect in got, and await removes a
 * match and everything before it, so a test checks the game's frames in order. until polls a
 * condition while idling the main looper, which lets main-thread work and the socket threads
 * progress together.
 */
package com.valnezo.pool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnezo.a.Message;
import com.valnezo.a.NetworkSession;
import com.valnezo.billiards.billaboom.R;
import com.valnezo.bluetooth.BluetoothHelper;
import com.valnezo.stubs.ShadowGameScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.vecmath.Vector3f;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Bluetooth games: the menu's setup, choosing and connecting, and the game against the other phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothTest.Table.class)
public class BluetoothTest
{
	/** The table, noting the thread that loads a received table into it. */
	@Implements(GameScene.class)
	public static class Table extends ShadowGameScene
	{
		/**
		 * Static, so a test can compare it with the main looper's thread after a table arrives
		 * over the socket.
		 */
		static Thread loader;

		@Override
		@Implementation
		protected void loadPackedTableData(byte[] bytes)
		{
			// Recorded before delegating, so it names the thread that called loadPackedTableData.
			loader = Thread.currentThread();
			super.loadPackedTableData(bytes);
		}
	}

	/** The other phone, at the far end of a socket: the frames it reads and writes. */
	static final class Far extends Thread
	{
		final BluetoothSocket socket;
		final DataInputStream in;
		final DataOutputStream out;
		final List<Message> got = Collections.synchronizedList(new ArrayList<Message>());

		Far(BluetoothSocket s)
		{
			socket = s;
			in = new DataInputStream(shadowOf(s).getOutputStreamSink());
			out = new DataOutputStream(shadowOf(s).getInputStreamFeeder());
			// As a daemon, a Far still blocked in readByte does not keep the JVM alive.
			setDaemon(true);
			start();
		}

		@Override
		public void run()
		{
			try
			{
				// The loop has no exit of its own. EOF after the game closes its side, or any
				// other IOException, ends the thread quietly.
				while (true)
				{
					byte type = in.readByte();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					got.add(new Message(type, data));
				}
			}
			catch (IOException e)
			{
			}
		}

		void send(int type, Serializable body) throws IOException
		{
			// A byte[] body goes through Message's byte[] constructor unchanged. Any other
			// Serializable uses its other constructor, and the frame carries whatever m.data then
			// holds.
			Message m = body instanceof byte[] ? new Message((byte) type, (byte[]) body) : new Message((byte) type, body);
			out.writeByte(m.type);
			out.writeInt(m.data.length);
			out.write(m.data);
			// Flushing after every frame lets the game read each one at once.
			out.flush();
		}

		/** Waits for a frame of this type whose body passes (unless null), and takes it and all before it. */
		Message await(int type, Predicate<Object> body) throws Exception
		{
			// A one-element array, because the lambda cannot assign a local variable.
			Message[] found = new Message[1];
			until(() ->
			{
				// Iterating a synchronizedList needs its lock, otherwise Far's thread adding a
				// frame could break the loop with ConcurrentModificationException.
				synchronized (got)
				{
					for (Message m : got)
					{
						// The predicate sees the decoded body from getBody, so it can cast it to
						// the type it expects, such as GameState, SyncState or TableSyncData.
						if (m.type == type && (body == null || body.test(m.getBody())))
						{
							// Clearing the prefix drops the frames a test does not check, so the
							// next await only scans frames that came after this one.
							got.subList(0, got.indexOf(found[0] = m) + 1).clear();
							return true;
						}
					}
					return false;
				}
			});
			return found[0];
		}

		/** The other phone hangs up: the game ends with this message, and sends nothing more. */
		void hangUp(Activity game, int message) throws Exception
		{
			// Closing Far's output ends the game's input stream, which is how the game learns the
			// other phone is gone.
			out.close();
			until(() -> game.isFinishing() && game.getString(message).equals(ShadowToast.getTextOfLatestToast()));
			// Once the game has finished and toasted, got is emptied. A further second of looper
			// time with sleeps on both sides gives late frames a chance to arrive, and none may.
			Thread.sleep(20);
			got.clear();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(20);
			assertTrue(got.isEmpty());
		}
	}

	/**
	 * Each test instance builds its own menu, so dialogs and started intents do not carry over
	 * between tests.
	 */
	private MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	@After
	public void stop()
	{
		// BluetoothHelper is a singleton, so it is stopped after every test rather than left for
		// the next.
		BluetoothHelper.getInstance().stop();
	}

	static void until(BooleanSupplier done) throws InterruptedException
	{
		boolean ok;
		// The loop runs at most 1500 rounds of a 1 ms sleep plus 20 ms of looper time, about 30 s
		// of looper time in total. The sleep lets the socket threads run, and the final assert
		// fails the test if the condition never held.
		for (int i = 0; !(ok = done.getAsBoolean()) && i < 1500; i++)
		{
			Thread.sleep(1);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertTrue(ok);
	}

	/** Opens the setup dialog through the hidden Bluetooth button and presses a button. */
	private String setup(String name, int button)
	{
		// The field's text is captured before any new name is typed, so callers can check which
		// name the dialog proposed.
		menu.findViewById(R.id.menuPlayBluetoothButton).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText box = (EditText) d.findViewById(R.id.dialogNamesTextBox1);
		String shown = box.getText().toString();
		if (name != null)
		{
			box.setText(name);
		}
		d.getButton(button).performClick();
		// Idling runs what the button click posted before the caller checks the result.
		ShadowLooper.idleMainLooper();
		return shown;
	}

	private static BluetoothDevice device(String address, String name)
	{
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName(name);
		return d;
	}

	/** Waits for the menu to start the game in this mode, and builds it. */
	private GameScene game(int mode) throws Exception
	{
		Intent[] next = new Intent[1];
		// The menu may start the game only after socket work finishes, so this polls for the
		// started intent.
		until(() -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null);
		assertEquals(GameActivity.class.getName(), next[0].getComponent().getClassName());
		// The server tests expect mode 2 and the client tests mode 3. The scene is then taken
		// through the renderer's controller.
		assertEquals(mode, GameActivity.gameMode);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, next[0]).setup().get();
		return ReflectionHelpers.<GameRenderer>getField(game, "renderer").controller;
	}

	private static boolean toast(String text)
	{
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void setupDialogNamesTheServerAndAsksForBluetooth() throws Exception
	{
		adapter.setName("Pixel");
		// The dialog proposes the adapter's name. The negative button opens the system Bluetooth
		// settings instead of a game.
		assertEquals("Pixel", setup("Ann", AlertDialog.BUTTON_NEGATIVE));
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

		setup(null, AlertDialog.BUTTON_POSITIVE);
		Intent ask = shadowOf(menu).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// Declining the enable request leaves no server socket. Only RESULT_OK, after the adapter
		// is enabled, opens one.
		shadowOf(menu).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertNull(ReflectionHelpers.getField(BluetoothHelper.getInstance(), "serverSocket"));
		adapter.enable();
		shadowOf(menu).receiveResult(ask, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		BluetoothServerSocket server = ReflectionHelpers.getField(BluetoothHelper.getInstance(), "serverSocket");
		// A client connecting to that socket makes the menu start mode 2, with Ann as player one.
		// Ann was typed in the first, cancelled setup and kept.
		shadowOf(server).deviceConnected(device("00:11:22:33:44:55", "Cli"));
		game(2);
		assertEquals("Ann", GameActivity.name1);
	}

	@Test
	public void clientListsDevicesAndCancelsOrIsRefused() throws Exception
	{
		// The name saved under player_name_1 in the default preferences file is what the dialog
		// proposes.
		menu.getSharedPreferences(menu.getPackageName() + "_preferences", 0).edit().putString("player_name_1", "Bob").commit();
		adapter.enable();
		BluetoothDevice srv = device("00:11:22:33:44:55", "Srv");
		shadowOf(adapter).setBondedDevices(Collections.singleton(srv));
		assertEquals("Bob", setup(null, AlertDialog.BUTTON_NEUTRAL));
		// The list starts with the one bonded device, and the neutral button starts discovery.
		assertEquals(1, menu.deviceList.getCount());
		assertTrue(adapter.isDiscovering());
		menu.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:BB", "Far")));
		menu.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, srv));
		ShadowLooper.idleMainLooper();
		assertEquals("Far\n66:77:88:99:AA:BB", menu.deviceList.getItemAtPosition(1));
		// Far is added, but srv found again is not listed twice, so the count stays at 2.
		assertEquals(2, menu.deviceList.getCount());

		BluetoothSocket socket = srv.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// blockConnect keeps the connect waiting, so dialog 2 can be cancelled while it is still
		// pending.
		shadowOf(socket).blockConnect();
		menu.deviceList.performItemClick(null, 0, 0);
		assertFalse(adapter.isDiscovering());
		shadowOf(menu).getDialogById(2).cancel();
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		// After the cancel, neither dialog 3 nor a game appears.
		assertNull(shadowOf(menu).getDialogById(3));
		assertNull(shadowOf(menu).getNextStartedActivity());

		// With the socket closed, connecting again is refused.
		setup(null, AlertDialog.BUTTON_NEUTRAL);
		menu.deviceList.performItemClick(null, 0, 0);
		// The refusal is polled because it comes from the connect attempt rather than the click.
		// The positive button of that dialog brings dialog 1 back.
		until(() -> "Connection not accepted".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(menu).getDialogById(1).isShowing());
	}

	@Test
	public void serverGameAgainstTheClient() throws Exception
	{
		adapter.enable();
		setup("Ann", AlertDialog.BUTTON_POSITIVE);
		BluetoothServerSocket server = ReflectionHelpers.getField(BluetoothHelper.getInstance(), "serverSocket");
		// deviceConnected returns the server side of the new link. Far takes the far end of that
		// socket.
		Far far = new Far(shadowOf(server).deviceConnected(device("00:11:22:33:44:55", "Cli")));
		GameScene scene = game(2);
		GameActivity game = (GameActivity) scene.activity;
		// Before the client speaks, the server sends state AWAITING_CONNECTION as type 6 and shows
		// dialog 8.
		far.await(6, GameState.AWAITING_CONNECTION::equals);
		assertTrue(shadowOf(game).getDialogById(8).isShowing());
		// The client's type 10 name is answered by the server's own name as type 1. Dialog 8 then
		// closes, the ready dialog opens, and Cli appears as player two.
		far.send(10, "Cli");
		assertEquals("Ann", far.await(1, null).getBody());
		until(() -> scene.readyDialog != null && scene.readyDialog.isShowing());
		assertNull(shadowOf(game).getDialogById(8));
		assertEquals("Cli", text(game, R.id.player2NameTextView));

		// The client is ready first: the server's ready starts the match, with the server's turn.
		far.send(3, new byte[1]);
		// Waiting for remoteReady ensures the client's type 3 frame was read before the server's
		// own ready button is pressed.
		until(() -> scene.remoteReady);
		scene.readyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// These awaits fix the order that ready produces: type 3, type 4, MY_TURN_PRE as type 6,
		// then a type 14 SyncState with turnSide 1.
		far.await(3, null);
		far.await(4, null);
		far.await(6, GameState.MY_TURN_PRE::equals);
		far.await(14, b -> ((SyncState) b).turnSide == 1);
		until(() -> toast("Your turn!"));
		scene.cueDirection.set(0, 0, 1);
		// Turning the cue to +z goes out as a type 7 TableSyncData. The next type 5 frame must
		// carry the same packed table the scene holds.
		far.await(7, b -> ((TableSyncData) b).aimDirection.z > 0.99);
		assertArrayEquals(scene.getPackedTableData(), far.await(5, null).data);

		// A shot that touches no ball: a foul, and the client's turn with the cue ball in hand.
		game.findViewById(R.id.cueBallPositionAccept).performClick();
		// Accepting the position sends type 13. Firing a shot that touches no ball then leads to
		// MY_TURN_POST, type 12, CLIENTS_TURN_PRE and turnSide 2.
		far.await(13, null);
		game.findViewById(R.id.fireButton).performClick();
		far.await(6, GameState.MY_TURN_POST::equals);
		far.await(12, null);
		far.await(6, GameState.CLIENTS_TURN_PRE::equals);
		far.await(14, b -> ((SyncState) b).turnSide == 2);

		// The client places the cue ball and shoots.
		TableSyncData aim = new TableSyncData();
		aim.aimDirection = new Vector3f(1, 0, 0);
		aim.aimTarget = new Vector3f();
		aim.power = 50;
		aim.cueBallX = -70;
		far.send(7, aim);
		// cueBallX -70 must move the server's cue ball before the type 8 shot is sent. After that
		// shot the server reaches CLIENTS_TURN_POST and the ball passes x -60.
		until(() -> scene.cueBallPosition.x == -70);
		far.send(8, new byte[8]);
		far.await(6, GameState.CLIENTS_TURN_POST::equals);
		until(() -> scene.cueBallPosition.x > -60);

		// The server's side ends with the opponent-left message.
		far.hangUp(game, R.string.bluetoothOpponentLeft);
	}

	/** Bob joins the server Srv, the far phone, from the menu. */
	private Far joinServer() throws Exception
	{
		adapter.enable();
		BluetoothDevice srv = device("00:11:22:33:44:55", "Srv");
		shadowOf(adapter).setBondedDevices(Collections.singleton(srv));
		setup("Bob", AlertDialog.BUTTON_NEUTRAL);
		menu.deviceList.performItemClick(null, 0, 0);
		return new Far(srv.createRfcommSocketToServiceRecord(UUID.randomUUID()));
	}

	@Test
	public void clientGameAgainstTheServer() throws Exception
	{
		Far far = joinServer();
		GameScene scene = game(3);
		GameActivity game = (GameActivity) scene.activity;
		// The client speaks first with its type 10 name. The server's type 1 reply appears as a
		// toast and as player one's name.
		far.await(10, "Bob"::equals);
		until(() -> scene.readyDialog != null && scene.readyDialog.isShowing());
		far.send(1, "Srv");
		until(() -> toast("You are playing against Srv."));
		assertEquals("Srv", text(game, R.id.player1NameTextView));

		// Ready first, the client waits for the server's start.
		scene.readyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		far.await(3, null);
		// After the client's ready (type 3), dialog 7 stays up until the server's type 4 frame
		// arrives.
		assertTrue(shadowOf(game).getDialogById(7).isShowing());
		far.send(4, new byte[1]);
		until(() -> shadowOf(game).getDialogById(7) == null);
		// A bare GameState as a type 6 body gives the client its turn.
		far.send(6, GameState.CLIENTS_TURN_PRE);
		until(() -> toast("Your turn!"));
		far.await(7, null);

		// Cue ball in hand, scores and the server's table.
		far.send(12, new byte[2]);
		// A type 12 frame makes the accept button visible. The type 14 SyncState sets player two's
		// shot count to 3 and adds to player one's layout.
		until(() -> game.findViewById(R.id.cueBallPositionAccept).getVisibility() == View.VISIBLE);
		SyncState sync = new SyncState();
		sync.player1Group = 1;
		sync.player2Shots = 3;
		far.send(14, sync);
		until(() -> scene.player2ShotCount == 3 && scene.player1Layout.getChildCount() > 1);
		// The table is captured, ball 5 is moved locally, and the captured bytes are sent as type
		// 5. The scene matches them again only after loading the received table, and that load
		// must run on the main looper's thread.
		byte[] table = scene.getPackedTableData();
		ReflectionHelpers.callInstanceMethod(scene, "setBodyPosition", ReflectionHelpers.ClassParameter.from(String.class, "5"),
				ReflectionHelpers.ClassParameter.from(Vector3f.class, new Vector3f(0, 27, 60)));
		far.send(5, table);
		until(() -> Arrays.equals(table, scene.getPackedTableData()));
		assertSame(Looper.getMainLooper().getThread(), Table.loader);

		// The client's shot goes to the server, which plays it; a win is shown as the server says.
		game.findViewById(R.id.cueBallPositionAccept).performClick();
		far.await(13, null);
		game.findViewById(R.id.fireButton).performClick();
		// Firing sends type 8. The server's type 11 frame with body 1 is shown as Srv winning.
		far.await(8, null);
		far.send(11, 1);
		until(() -> "Srv wins the game!".equals(text(game, R.id.gameResult)));

		// The client's side ends with the host-left message.
		far.hangUp(game, R.string.bluetoothHostLeft);
	}

	@Test
	public void aJoinBeforeTheServersFirstFrameLeadsToTheReadyDialog() throws Exception
	{
		adapter.enable();
		setup("Ann", AlertDialog.BUTTON_POSITIVE);
		BluetoothServerSocket server = ReflectionHelpers.getField(BluetoothHelper.getInstance(), "serverSocket");
		// The server receives the client's name before the game activity exists. until waits for
		// NetworkSession's received queue to hold it, so the game must pick up the queued frame:
		// the ready button is enabled and dialog 8 never shows.
		new Far(shadowOf(server).deviceConnected(device("00:11:22:33:44:55", "Cli"))).send(10, "Cli");
		until(() -> !ReflectionHelpers.<Collection<?>>getField(NetworkSession.getInstance(), "received").isEmpty());
		GameScene scene = game(2);
		until(() -> scene.readyDialog != null && scene.readyDialog.isShowing());
		assertTrue(scene.readyDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertNull(shadowOf(scene.activity).getDialogById(8));
	}

	@Test
	public void cancellingTheWaitForTheServerLeavesAndClosesTheLink() throws Exception
	{
		Far far = joinServer();
		GameScene scene = game(3);
		far.await(10, null);
		until(() -> scene.readyDialog != null && scene.readyDialog.isShowing());
		scene.readyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		far.await(3, null);
		// Cancelling dialog 7 while waiting for the server must finish the activity and disconnect
		// the socket.
		shadowOf(scene.activity).getDialogById(7).cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(scene.activity.isFinishing());
		assertFalse(far.socket.isConnected());
		far.out.close();
	}
}
