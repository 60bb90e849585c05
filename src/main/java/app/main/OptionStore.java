/*
 * Keeps up to 256 typed option values in one static array. The static initializer sets defaults,
 * and whatever the "options" record holds then overwrites them. Getters cast the slot to the
 * expected type, and put methods report whether the value actually changed, which callers use to
 * decide on follow-up work. save writes a version int and a char tag per value; load reads that
 * layout back and sets firstRun when no record exists. Values live only in memory until save is
 * called.
 */
package app.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import unnamed.IoUtil;
import unnamed.ShortKey;

public final class OptionStore {
	/**
	 * This is the default for text slots 0 and 9, so getString returns a String for them until
	 * load replaces them.
	 */
	private static final String emptyString = new String();
	private static final Object[] values;
	private static boolean firstRun;
	
	static {
		values = new Object[256];
		firstRun = false;
		
		// Defaults are written before load, so any slot the record lacks, or that follows a read
		// failure, keeps its default.
		putValue(0, emptyString);
		putValue(1, new byte[0]);
		putBoolean(2, false);
		putInt(3, 5);
		putBoolean(5, true);
		putInt(4, -1);
		putInt(6, 1);
		putInt(7, 25);
		putBoolean(8, false);
		putValue(9, emptyString);
		putBoolean(10, false);
		putBoolean(11, false);
		
		load();
	}
	
	public static void showHome() {
		new HomeScreen().show();
	}
	
	public static boolean isFirstRun() {
		return firstRun;
	}
	
	public static void save() {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bs);
		try {
			// The leading 12 is the format version, and load ignores the record unless it reads
			// back exactly this number.
			os.writeInt(12);
			// Only values of the eight handled types are written, each as a char tag followed by
			// the value. A null slot or a slot of another type writes nothing.
			for (int index = 0; index < values.length; ++index) {
				Object value = values[index];
				if (value instanceof Boolean) {
					os.writeChar(0x01);
					os.writeBoolean(((Boolean)value).booleanValue());
				} else if (value instanceof Byte) {
					os.writeChar(0x02);
					os.writeByte(((Byte)value).byteValue());
				} else if (value instanceof ShortKey) {
					os.writeChar(0x03);
					os.writeShort(((ShortKey)value).getCode());
				} else if (value instanceof Character) {
					os.writeChar(0x04);
					os.writeChar(((Character)value).charValue());
				} else if (value instanceof Integer) {
					os.writeChar(0x05);
					os.writeInt(((Integer)value).intValue());
				} else if (value instanceof Long) {
					os.writeChar(0x06);
					os.writeLong(((Long)value).longValue());
				} else if (value instanceof String) {
					os.writeChar(0x07);
					os.writeUTF(value.toString());
				} else if (value instanceof byte[]) {
					os.writeChar(0x08);
					byte[] array = (byte[])value;
					// Byte arrays carry an int length prefix so load can size the array before
					// reading it.
					os.writeInt(array.length);
					os.write(array);
				}
			}
		} catch (IOException e) {}
		
		// The buffered bytes go to the "options" record in one write.
		IoUtil.writeRecord("options", bs.toByteArray());
		IoUtil.close(os);
		IoUtil.close(bs);
	}
	
	private static void load() {
		// A missing record leaves all defaults in place and marks this as the first run.
		byte[] data = IoUtil.readRecord("options");
		if (data != null) {
			ByteArrayInputStream bs = new ByteArrayInputStream(data);
			DataInputStream is = new DataInputStream(bs);
			int version = 0;
			try {
				// If the version cannot be read it stays 0, which matches no format, so the
				// defaults are kept.
				version = is.readInt();
			} catch (IOException e) {}
			if (version == 12) {
				int index = 0;
				// Decoded values fill consecutive slots starting at 0. Reading stops at end of
				// data or on any read error, and later slots keep their defaults.
				while (index < values.length) {
					try {
						int slot = index++;
						Object value;
						switch (is.readChar()) {
							case 0x01:
								value = new Boolean(is.readBoolean());
								break;
							case 0x02:
								value = new Byte(is.readByte());
								break;
							case 0x03:
								value = new ShortKey(is.readShort());
								break;
							case 0x04:
								value = new Character(is.readChar());
								break;
							case 0x05:
								value = new Integer(is.readInt());
								break;
							case 0x06:
								value = new Long(is.readLong());
								break;
							case 0x07:
								value = is.readUTF();
								break;
							case 0x08: {
								byte[] array = new byte[is.readInt()];
								is.read(array);
								value = array;
								break;
							}
							default:
								// An unknown tag stores null in that slot, and reading continues
								// with the next tag.
								value = null;
								break;
						}
						values[slot] = value;
					} catch (EOFException e) {
						break;
					} catch (IOException e) {
						break;
					}
				}
			}
			IoUtil.close(is);
			IoUtil.close(bs);
		} else {
			firstRun = true;
		}
	}
	
	/**
	 * Returns true when the new value differs from the old one, checking equals from whichever
	 * side is non-null; null replacing null counts as unchanged. For byte arrays equals is
	 * identity, so any new array counts as a change.
	 */
	private static boolean putValue(int option, Object value) {
		Object current = values[option];
		boolean result = true;
		if (value != null) {
			result = value.equals(current);
		} else if (current != null) {
			result = current.equals(value);
		}
		values[option] = value;
		return result ? false : true;
	}
	
	public static String getString(int option) {
		return (String)values[option];
	}
	
	public static boolean putString(int option, String value) {
		return putValue(option, value);
	}
	
	/**
	 * The slot must hold an Integer: an empty slot throws NullPointerException, and another type
	 * throws ClassCastException; getBoolean follows the same rule for Boolean.
	 */
	public static int getInt(int option) {
		return ((Integer)values[option]).intValue();
	}
	
	public static boolean putInt(int option, int value) {
		return putValue(option, new Integer(value));
	}
	
	public static boolean getBoolean(int option) {
		return ((Boolean)values[option]).booleanValue();
	}
	
	public static boolean putBoolean(int option, boolean value) {
		return putValue(option, new Boolean(value));
	}
	
	public static byte[] getBytes(int option) {
		return (byte[])values[option];
	}
	
	public static boolean putBytes(int option, byte[] value) {
		return putValue(option, value);
	}
}
