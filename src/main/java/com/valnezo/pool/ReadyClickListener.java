package com.valnezo.pool;

import android.content.DialogInterface;

import com.valnezo.a.Message;
import com.valnezo.a.NetworkSession;

/**
 * Ready in the ready dialog: tells the other side (message 3). The server starts the match if the
 * client was ready first; otherwise this side waits for the other (dialog 7).
 */
final class ReadyClickListener implements DialogInterface.OnClickListener
{
	private final GameScene scene;

	ReadyClickListener(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Marked before the check so this side counts as ready from here on.
		scene.localReady = true;
		// Message type 3 with a one-byte zero payload, the same message replayed below.
		NetworkSession.getInstance().sendMessage(new Message((byte) 3, new byte[1]), scene.remotePlayerId);
		// Only a server whose client was ready first replays; every other case shows dialog 7.
		if (scene.remoteReady && NetworkSession.getInstance().isServer)
		{
			// The client's ready message, handled again now that this side is ready too.
			scene.handleMessage(new Message((byte) 3, new byte[1]), scene.remotePlayerId);
		}
		else
		{
			scene.activity.showDialog(7);
		}
	}
}
