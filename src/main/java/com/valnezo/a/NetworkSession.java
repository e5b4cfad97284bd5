package com.valnezo.a;

import android.bluetooth.BluetoothSocket;

import com.valnezo.bluetooth.BluetoothHelper;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Carries GameScene's messages over the Bluetooth connection, each as its type, its length and its
 * bytes. A background thread reads them into a queue, which the game's update thread hands to the
 * listener (deliverMessages); while no connection is up, sending does nothing.
 */
public final class NetworkSession
{
	private static final NetworkSession instance = new NetworkSession();

	public boolean active;
	public volatile boolean connected;
	public boolean isServer;
	/**
	 * Set from the UI side and read by both the reading thread and the update thread.
	 */
	private volatile NetworkListener listener;
	private volatile BluetoothSocket socket;
	private DataOutputStream out;
	private final ConcurrentLinkedQueue<Message> received = new ConcurrentLinkedQueue<Message>();

	public static NetworkSession getInstance()
	{
		return instance;
	}

	public synchronized void setListener(NetworkListener listener)
	{
		this.listener = listener;
	}

	/** Hands the messages read since the last call to the listener; the game's update thread calls it. */
	public void deliverMessages()
	{
		NetworkListener l = listener;
		// The listener is read once per call; with none set, messages stay queued until a game
		// sets itself.
		for (Message m; l != null && (m = received.poll()) != null;)
		{
			l.handleMessage(m, 0);
		}
	}

	/** Starts the session on a connected socket; the game that starts next becomes its listener. */
	public void open(final BluetoothSocket socket, boolean isServer) throws IOException
	{
		// Taken before any state changes, so a failing getInputStream leaves the session as it
		// was.
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		synchronized (this)
		{
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// Until the next game sets itself as listener, nothing is delivered and messages wait
			// in the queue.
			listener = null;
		}
		// Drops whatever an earlier connection left unread.
		received.clear();
		this.isServer = isServer;
		this.socket = socket;
		connected = true;
		new Thread()
		{
			@Override
			public void run()
			{
				read(socket, in);
			}
		}.start();
	}

	private void read(BluetoothSocket s, DataInputStream in)
	{
		try
		{
			while (true)
			{
				byte type = in.readByte();
				// One frame is a type byte, a 4-byte big-endian length, then that many bytes, as
				// sendMessage writes them.
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				received.add(new Message(type, data));
			}
		}
		catch (IOException e)
		{
		}
		// A socket closed here (close) is no lost connection.
		if (s == socket)
		{
			connected = false;
			if (listener != null)
			{
				listener.onDisconnected();
			}
			// The game hears of the loss through its listener, the menu through BluetoothHelper.
			BluetoothHelper.getInstance().connectionLost();
		}
	}

	public synchronized void sendMessage(Message m)
	{
		// Sending before open, after close or after a lost link is dropped silently.
		if (!connected)
		{
			return;
		}
		try
		{
			// Written under the lock, so frames from different threads never interleave.
			out.writeByte(m.type);
			out.writeInt(m.data.length);
			out.write(m.data);
			// Flushed per message; the buffer would otherwise hold small messages back.
			out.flush();
		}
		catch (IOException e)
		{
			// The reading thread reports the lost connection.
		}
	}

	/** There is one other phone only, whatever its id. */
	public void sendMessage(Message m, int remoteId)
	{
		sendMessage(m);
	}

	public void close()
	{
		BluetoothSocket s = socket;
		// Cleared before closing, so the reading thread, when its read fails, sees another socket
		// and reports no loss.
		socket = null;
		connected = false;
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
