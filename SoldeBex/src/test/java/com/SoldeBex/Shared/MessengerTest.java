/*
 * Checks the messenger's broadcast. Every registered listener gets each message once, with the
 * sender and value passed through unchanged, even when the same listener was added twice, and the
 * typed helpers pack their arguments into the value. A listener that throws does not stop the ones
 * after it, and its exception shows up as one more row in the exception monitor.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessengerTest
{
	static class Recorder implements Messenger.Listener
	{
		final List<Object[]> received = new ArrayList<Object[]>();

		@Override
		public void handleMessenger(Messenger.Message message, Object sender, Object value)
		{
			received.add(new Object[] { message, sender, value });
		}
	}

	@Test
	void everyListenerGetsEachMessageOnceWithSenderAndValue()
	{
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		Messenger.singleton().addListener(first);
		Messenger.singleton().addListener(first);
		Messenger.singleton().addListener(second);
		Object sender = new Object();

		Messenger.broadcast(Messenger.Message.ColumnsModified, sender, "Velocity1");

		assertEquals(1, first.received.size());
		assertArrayEquals(new Object[] { Messenger.Message.ColumnsModified, sender, "Velocity1" }, first.received.get(0));
		assertEquals(1, second.received.size());

		Messenger.broadcastBin3DSelected(sender, 4, 7);
		assertEquals(Messenger.Message.Bin3DSelected, second.received.get(1)[0]);
		// The two bin numbers arrive together as one int array in the value slot.
		assertArrayEquals(new int[] { 4, 7 }, (int[]) second.received.get(1)[2]);
		Messenger.broadcastShotSelected(sender, 101);
		assertEquals(101, second.received.get(2)[2]);
	}

	@Test
	void aFailingListenerDoesNotStopTheOthers()
	{
		boolean[] broken = { true };
		Messenger.Listener failing = (message, sender, value) -> {
			if (broken[0])
				throw new IllegalStateException("broken panel");
		};
		Recorder after = new Recorder();
		Messenger.singleton().addListener(failing);
		Messenger.singleton().addListener(after);
		int kept = ExceptionMonitor.instance().getRowCount();

		Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
		// Turns the failing listener off after its broadcast, because nothing here removes it from
		// the shared messenger and later broadcasts would reach it too.
		broken[0] = false;

		assertEquals(1, after.received.size());
		assertEquals(kept + 1, ExceptionMonitor.instance().getRowCount());
	}
}
