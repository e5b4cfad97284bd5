package com.valnezo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valnezo.a.NetworkSession;

import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth connection: adapter, server socket and accept, discovery, connect and stop. What
 * happens is reported to the listener (the menu), from background threads too; a connection, once
 * up, is handed to NetworkSession.
 */
public final class BluetoothHelper
{
	/** Request code of the "turn Bluetooth on" request that start makes. */
	public static final int REQUEST_ENABLE = 1;
	/**
	 * Client and server must use this same UUID; connect looks up the service record by it.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("a4f1c2e0-5b7d-4c3e-9a61-0d2b8f6e1c57");
	private static final BluetoothHelper instance = new BluetoothHelper();

	public BluetoothAdapter adapter;
	private BluetoothListener listener;
	private Context context;
	private volatile BluetoothServerSocket serverSocket;
	private volatile BluetoothSocket socket;
	/**
	 * True only while discovery runs and the receiver is registered.
	 */
	private boolean searching;

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The only other registered action is ACTION_DISCOVERY_FINISHED.
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
			{
				listener.onDeviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			}
			else
			{
				listener.onDiscoveryFinished();
			}
		}
	};

	public static BluetoothHelper getInstance()
	{
		return instance;
	}

	public void init(Context context)
	{
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void setListener(BluetoothListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Listens for one client. When Bluetooth is off, asks to turn it on instead; the menu calls
	 * this again once it is on.
	 */
	public void start()
	{
		if (!adapter.isEnabled())
		{
			((Activity) context).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
			return;
		}
		// Ends earlier discovery, listening, connecting and the session before listening anew.
		stop();
		final BluetoothServerSocket s;
		try
		{
			s = adapter.listenUsingRfcommWithServiceRecord("Pool", SERVICE_UUID);
		}
		catch (IOException e)
		{
			listener.onConnectionFailed();
			return;
		}
		// Published so stop can close it, which makes the blocked accept fail.
		serverSocket = s;
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Blocks until a client joins or the socket is closed.
					BluetoothSocket client = s.accept();
					// Only one client is taken; the server socket closes once it has joined.
					s.close();
					connected(client, true);
				}
				catch (IOException e)
				{
					// Closed by stop, unless it is still the one listening.
					if (s == serverSocket)
					{
						listener.onConnectionFailed();
					}
				}
			}
		}.start();
	}

	/** Looks for other devices; each found one goes to the listener. */
	public void startDiscovery()
	{
		// Starts clean; since stop unregisters first, the receiver is never registered twice.
		stop();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(receiver, filter);
		searching = true;
		adapter.startDiscovery();
	}

	public void connect(BluetoothDevice device)
	{
		// Discovery running during a connect slows it, so it is cancelled first.
		adapter.cancelDiscovery();
		final BluetoothSocket s;
		try
		{
			s = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
		}
		catch (IOException e)
		{
			listener.onConnectionFailed();
			return;
		}
		// Published so stop can close it and make the blocked connect fail at once.
		socket = s;
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					s.connect();
				}
				catch (IOException e)
				{
					// Closed by stop (the user cancelled), unless it is still the one connecting.
					if (s == socket)
					{
						listener.onConnectionFailed();
					}
					return;
				}
				connected(s, false);
			}
		}.start();
	}

	private void connected(BluetoothSocket s, boolean isServer)
	{
		// The socket now belongs to NetworkSession; a later stop closes it only through
		// NetworkSession.close.
		socket = null;
		try
		{
			NetworkSession.getInstance().open(s, isServer);
		}
		catch (IOException e)
		{
			listener.onConnectionFailed();
			return;
		}
		// Reported after open, so the session is connected and isServer set when the menu starts
		// the game.
		listener.onConnected();
	}

	/** Called by NetworkSession when the other phone is gone. */
	public void connectionLost()
	{
		// Runs on NetworkSession's reading thread, not the UI thread.
		listener.onDisconnected();
	}

	/** Ends discovery, listening, connecting and the connection. */
	public void stop()
	{
		// Unregistering a receiver that is not registered throws, hence the flag.
		if (searching)
		{
			searching = false;
			adapter.cancelDiscovery();
			context.unregisterReceiver(receiver);
		}
		BluetoothServerSocket s = serverSocket;
		BluetoothSocket c = socket;
		// Cleared before closing, so the blocked threads see a changed field and report no
		// failure.
		serverSocket = null;
		socket = null;
		try
		{
			if (s != null)
			{
				s.close();
			}
			if (c != null)
			{
				c.close();
			}
		}
		catch (IOException e)
		{
		}
		// The session ends too, even when only discovery was running.
		NetworkSession.getInstance().close();
	}
}
