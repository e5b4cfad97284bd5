package com.valnezo.a;

/**
 * Carries GameScene's messages over the Bluetooth connection.
 */
public final class NetworkSession
{
	private static final NetworkSession instance = new NetworkSession();

	public boolean active;
	public boolean connected;
	public boolean isServer;
	private NetworkListener listener;

	public static NetworkSession getInstance()
	{
		return instance;
	}

	public void setListener(NetworkListener listener)
	{
		this.listener = listener;
	}

	public void sendMessage(Message m)
	{
	}

	public void sendMessage(Message m, int remoteId)
	{
	}

	public void close()
	{
	}
}
