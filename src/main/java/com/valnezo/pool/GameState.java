package com.valnezo.pool;

/**
 * States of the shot machine in GameScene. MY_TURN is the server's (or the local) side, CLIENTS_TURN
 * the network client's; PRE is aiming, POST the balls rolling, POST_INFO the rule check after they
 * stop.
 */
public enum GameState
{
	/**
	 * Each turn goes PRE, POST, POST_INFO: aiming, rolling, then the rule check.
	 */
	AWAITING_CONNECTION,
	JOINING,
	MY_TURN_PRE,
	MY_TURN_POST,
	MY_TURN_POST_INFO,
	CLIENTS_TURN_PRE,
	CLIENTS_TURN_POST,
	CLIENTS_TURN_POST_INFO
}
