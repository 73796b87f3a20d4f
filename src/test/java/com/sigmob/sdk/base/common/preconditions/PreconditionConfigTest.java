/*
 * Runs PreconditionConfig's static checks under Robolectric. Inputs that pass make each check
 * return true. Inputs that fail make it throw the exception type its name points to.
 */
package com.sigmob.sdk.base.common.preconditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreconditionConfigTest {

	@Test
	public void passingChecksReturnTrue() {
		assertTrue(PreconditionConfig.checkNotNull(""));
		assertTrue(PreconditionConfig.checkArgument(true));
		// Robolectric runs the test body on its main looper thread, so this call passes.
		assertTrue(PreconditionConfig.checkMainThread("main"));
	}

	@Test
	public void failingChecksThrowWhatTheyName() throws Exception {
		NullPointerException npe = assertThrows(NullPointerException.class,
				() -> PreconditionConfig.checkNotNull(null));
		// The message must start with this test's own file name, so checkNotNull reports where it
		// was called from.
		assertTrue(npe.getMessage(), npe.getMessage().startsWith("PreconditionConfigTest.java: Line "));
		assertEquals("bad", assertThrows(IllegalArgumentException.class,
				() -> PreconditionConfig.checkArgumentWithMessage(false, "bad")).getMessage());
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		// A fresh thread is not the main thread, so the check should throw there. The throwable is
		// kept for the test thread to assert on, and join() ensures it is set before the assertion
		// reads it.
		Thread t = new Thread(() -> {
			try {
				PreconditionConfig.checkMainThread("not main");
			} catch (Throwable e) {
				thrown.set(e);
			}
		});
		t.start();
		t.join();
		assertTrue(thrown.get() instanceof IllegalStateException);
	}
}
