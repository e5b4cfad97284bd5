package com.valnezo.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One network message: the type that GameScene.handleMessage switches on and its body as bytes.
 * Objects travel serialized; the packed table (type 5) travels as its own bytes.
 */
public final class Message
{
	/**
	 * Always a byte value, -128 to 127, since every constructor takes the type as a byte.
	 */
	public final int type;
	public final byte[] data;

	public Message(byte type, byte[] data)
	{
		this.type = type;
		this.data = data;
	}

	/** The packed table data. */
	public Message(int length, byte[] data)
	{
		// Keeps only the first length bytes: length 40 of a 256-byte buffer gives 40 bytes, in an
		// array of its own.
		this((byte) 5, java.util.Arrays.copyOf(data, length));
	}

	public Message(byte type, Serializable body)
	{
		this(type, serialize(body));
	}

	private static byte[] serialize(Serializable body)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(body);
			out.close();
			return bytes.toByteArray();
		}
		catch (Exception e)
		{
			// Unchecked, so callers building a message need no try.
			throw new IllegalArgumentException(e);
		}
	}

	public Object getBody()
	{
		try
		{
			// Only messages built from a Serializable body hold a serialized stream; the packed
			// table's bytes do not.
			return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
