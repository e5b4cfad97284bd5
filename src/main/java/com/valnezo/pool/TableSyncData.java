package com.valnezo.pool;

import java.io.Serializable;

import javax.vecmath.Vector3f;

/**
 * The aim that the side at the table sends to the other (message 7): direction, power, english,
 * cue ball position and aim target.
 */
final class TableSyncData implements Serializable
{
	/**
	 * Sent by serialization: new fields must be Serializable too.
	 */
	Vector3f aimDirection;
	float power;
	float englishX;
	float englishY;
	float cueBallX;
	float cueBallZ;
	Vector3f aimTarget;
}
