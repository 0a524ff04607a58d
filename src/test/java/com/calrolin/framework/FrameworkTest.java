/*
 * Exercises the framework utilities: Workflow groups and chained works, Task's handoff from a
 * background thread to the main one, Timers on the main looper, Preference with and without a
 * global context, Res lookups by name, L's level threshold and FFunction's forwarding. waitFor
 * pumps the main looper between short sleeps so that work posted from other threads runs, and
 * fails after five seconds.
 */
package com.calrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.os.Looper;

import com.calrolin.android.Settings;
import com.calrolin.framework.function.FFunction;
import com.calrolin.framework.function.Function;
import com.calrolin.framework.utils.L;
import com.calrolin.framework.utils.Preference;
import com.calrolin.framework.utils.Res;
import com.calrolin.framework.utils.Task;
import com.calrolin.framework.utils.Timers;
import com.calrolin.framework.utils.Workflow;
import com.calrolin.framework.utils.Workflow.Result;
import com.calrolin.framework.utils.Workflow.Work;
import com.calrolin.framework.utils.Workflow.WorkGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	private final List<String> log = new ArrayList<String>();
	private final Application app = RuntimeEnvironment.getApplication();

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Logs what it got and finishes with out, unless held for a later finish. */
	private class Step extends Work {
		final Object out;
		final boolean hold;
		int runs = 0;

		Step(String id, Object out, boolean hold) {
			super(id);
			this.out = out;
			this.hold = hold;
		}

		@Override
		public void run(Result r) {
			runs++;
			// Each run logs its id and the input it got, as "id<input".
			log.add(workid + "<" + r.obj);
			if (!hold) finish(out instanceof Result ? (Result) out : Result.createSuccess(out));
		}
	}

	private class Flow extends Workflow {
		Result error, success;
		int successes = 0;

		Flow(WorkGroup... groups) {
			super(groups);
		}

		@Override
		protected void errorHandler(Result r) {
			error = r;
		}

		@Override
		protected void successHandler(Result r) {
			success = r;
			successes++;
		}
	}

	@Test
	public void workflowRunsGroupsInOrderAndChainsWorks() {
		Step a = new Step("a", "A", true);
		Step c = new Step("c", "C1", false);
		c.addNext(new Step("c", "C2", false));
		// The value from nextBegin on the last group becomes the flow's success value, as the test
		// checks below.
		WorkGroup last = new WorkGroup(c) {
			@Override
			public Result nextBegin() {
				return Result.createSuccess("end");
			}
		};
		Flow flow = new Flow(new WorkGroup(a, new Step("b", "B", false)), last);
		flow.run("go");
		// Both works of the first group start with the flow's input; the second group waits
		// because a holds.
		assertEquals(List.of("a<go", "b<go"), log);
		a.finish("A");
		// Once a finishes, the next group's first work starts with null rather than any output of
		// a or b, while its chained work gets C1 from the one before it.
		assertEquals(List.of("a<go", "b<go", "c<null", "c<C1"), log);
		assertEquals("end", flow.success.obj);
		assertNull(flow.error);

		// A second run starts no work and logs nothing, yet successHandler is called again, so
		// successes reaches 2.
		flow.run("again");
		assertEquals(1, a.runs);
		assertEquals(4, log.size());
		assertEquals(2, flow.successes);
	}

	@Test
	public void aFailedWorkCallsTheErrorHandlerAndStopsTheFlow() {
		Result error = Result.createError("broken");
		Step later = new Step("later", "L", false);
		// The bad step finishes with an error Result, errorHandler gets that same object, and the
		// next group never runs.
		Flow flow = new Flow(new WorkGroup(new Step("bad", error, false)), new WorkGroup(later));
		flow.run();
		assertSame(error, flow.error);
		assertEquals(0, later.runs);
		assertNull(flow.success);
	}

	@Test
	public void taskRunsInTheBackgroundAndHandsItsResultToTheMainThread() throws Exception {
		final Thread main = Thread.currentThread();
		final Object[] got = new Object[3];
		Task.run(new Task() {
			@Override
			public Object doInBack() {
				got[0] = Thread.currentThread();
				return "done";
			}

			@Override
			public void doInUI(Object object) {
				got[1] = object;
				got[2] = Thread.currentThread();
			}
		});
		waitFor(() -> got[1] != null);
		// doInBack runs off the calling thread; doInUI runs back on it with doInBack's return
		// value.
		assertNotSame(main, got[0]);
		assertEquals("done", got[1]);
		assertSame(main, got[2]);
	}

	@Test
	public void timersRunOnTheCreatingLooperUntilCancelled() throws Exception {
		final List<Thread> runs = new ArrayList<Thread>();
		Timers timer = new Timers() {
			@Override
			public void run() {
				runs.add(Thread.currentThread());
			}
		};
		// An idle right after schedule(100, 20) runs nothing; later runs come on the main looper's
		// thread.
		timer.schedule(100, 20);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(runs.isEmpty());
		waitFor(() -> runs.size() >= 3);
		assertSame(Looper.getMainLooper().getThread(), runs.get(0));
		// After cancel, one idle drains any run already posted, and the count then stays the same
		// over another 60 ms.
		timer.cancel();
		Thread.sleep(60);
		shadowOf(Looper.getMainLooper()).idle();
		int after = runs.size();
		Thread.sleep(60);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(after, runs.size());
	}

	@Test
	public void preferenceSavesLoadsAndNeedsAContext() {
		Preference p = new Preference(app, "prefs");
		p.save("k", "v");
		assertEquals("v", new Preference(app, "prefs").load("k"));
		// A missing key loads as an empty string, not null.
		assertEquals("", p.load("missing"));
		Settings.initContext(app);
		// The one-argument constructor takes its context from Settings. With none set, the
		// no-argument constructor throws with this message.
		assertEquals("v", new Preference("prefs").load("k"));
		Settings.initContext(null);
		try {
			new Preference();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Global Context is not exist", e.getMessage());
		}
	}

	@Test
	public void resFindsResourcesByName() {
		assertTrue(Res.getId(app, "mobilev2_337_userflip") > 0);
		assertTrue(Res.getLayout(app, "mobilev2_337_user_login") > 0);
		assertEquals("Please enter a username.", Res.getString(app, "user_username_empty_error"));
		assertEquals("Welcome, Ann!", Res.getStringFormat(app, "user_welcome", "Ann"));
		// A missing id gives 0 and a missing string gives "", but a missing array throws
		// NotFoundException.
		assertEquals(0, Res.getId(app, "no_such_id"));
		assertEquals("", Res.getString(app, "no_such_string"));
		try {
			Res.getArrayString(app, "no_such_array");
			fail();
		} catch (Resources.NotFoundException expected) {
		}
	}

	@Test
	public void loggerWritesFromItsThresholdUp() {
		L l = new L("T", "p:");
		// Messages below the level are dropped and level 9 lets verbose through; each message that
		// is written gets the prefix.
		l.setLevel(L.WARN);
		l.info("quiet");
		l.warn("loud");
		l.setLevel(9);
		l.verbose("all");
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) msgs.add(item.msg);
		assertEquals(List.of("p:loud", "p:all"), msgs);
	}

	@Test
	public void ffunctionForwardsOnlyWithAFunctionFirst() {
		Function f = new FFunction() {
			@Override
			protected Object apply(Object... args) {
				return args.length;
			}
		};
		// apply gets every argument, the function included, so the count is 2. With nothing after
		// the function, or no function in first place, call gives null.
		assertEquals(2, f.call(f, "x"));
		assertNull(f.call(f));
		assertNull(f.call("x", f));
	}
}
