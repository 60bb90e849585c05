/*
 * Task queued by MainMenu.moveItem that stores the current menu order in the "menu_positions"
 * record, in the layout the MainMenu constructor reads back.
 */
package app.main;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Task;
import unnamed.IoUtil;

final class MenuPositionSaver implements Task {
	public final void run() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);

		// stores, for every item in its original order, its current position
		synchronized (MainMenu.getLock()) {
			// Holding the lock keeps a concurrent swap from changing positions mid-write. After
			// the first two entries are swapped, the ints written are 1,0,2,3,4.
			int size = MainMenu.getMenuItemsList().size();
			for (int i = 0; i < size; i++)
				try {
					dataStream.writeInt(MainMenu.getMenuItemsList().indexOf(
							MainMenu.getAllMenuItems().elementAt(i)));
				} catch (IOException exception) {
					exception.printStackTrace();
				}
		}
		IoUtil.close(dataStream);
		IoUtil.close(byteStream);
		IoUtil.writeRecord("menu_positions", byteStream.toByteArray());
	}
}
