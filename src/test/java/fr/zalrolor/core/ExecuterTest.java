package fr.zalrolor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.zalrolor.core.executer.Executer;
import fr.zalrolor.core.message.RawMessage;
import fr.zalrolor.core.process.AbstractProcess;
import fr.zalrolor.core.scheduler.Scheduler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Tests des executeurs.
 */
public class ExecuterTest {
	
	/**
	 * Processus qui retient le message recu et son thread.
	 */
	private static final class Recorder extends AbstractProcess {
		
		/** Signale la reception */
		private final CountDownLatch done = new CountDownLatch(1);
		
		/** Le message recu */
		private volatile RawMessage received;
		
		/** Le thread de service */
		private volatile Thread thread;
		
		@Override
		public void service(final RawMessage message) {
			received = message;
			thread = Thread.currentThread();
			done.countDown();
		}
	}
	
	/**
	 * Un processus recoit son message sur un executeur; un message null est ignore.
	 * @throws InterruptedException si interrompu.
	 */
	@Test(timeout = 10000)
	public void processGetsItsMessageOnAnExecuter() throws InterruptedException {
		Recorder process = new Recorder();
		ThreadExecuterSingleton.getInstance().getNextExecuter().setProcess(process);
		process.putMessage(null);
		RawMessage message = new RawMessage();
		message.put("clef", "valeur");
		process.putMessage(message);
		assertTrue(process.done.await(5, TimeUnit.SECONDS));
		assertSame(message, process.received);
		assertTrue(process.thread instanceof Executer);
	}
	
	/**
	 * Une exception dans service est signalee et l'executeur sert le processus suivant.
	 * @throws InterruptedException si interrompu.
	 */
	@Test(timeout = 10000)
	public void executerOutlivesAFailingProcess() throws InterruptedException {
		Executer executer = ThreadExecuterSingleton.getInstance().getNextExecuter();
		CountDownLatch reported = new CountDownLatch(1);
		executer.setUncaughtExceptionHandler((thread, e) -> reported.countDown());
		AbstractProcess failing = new AbstractProcess() {
			@Override
			public void service(final RawMessage message) {
				throw new IllegalStateException("echec");
			}
		};
		failing.putMessage(new RawMessage());
		executer.setProcess(failing);
		Recorder next = new Recorder();
		next.putMessage(new RawMessage());
		executer.setProcess(next);
		assertTrue(reported.await(5, TimeUnit.SECONDS));
		assertTrue(next.done.await(5, TimeUnit.SECONDS));
		assertSame(executer, next.thread);
	}
	
	/**
	 * Un executeur et un scheduler interrompus servent encore le processus suivant.
	 * @throws InterruptedException si interrompu.
	 */
	@Test(timeout = 10000)
	public void poolThreadsOutliveAnInterrupt() throws InterruptedException {
		Executer executer = ThreadExecuterSingleton.getInstance().getNextExecuter();
		executer.interrupt();
		// Attend que l'interruption soit traitee avant de donner un processus.
		while (executer.isInterrupted()) {
			Thread.sleep(10);
		}
		Recorder first = new Recorder();
		first.putMessage(new RawMessage());
		executer.setProcess(first);
		assertTrue(first.done.await(5, TimeUnit.SECONDS));
		Scheduler scheduler = ThreadSchedulerSingleton.getInstance().getNextScheduler();
		scheduler.interrupt();
		while (scheduler.isInterrupted()) {
			Thread.sleep(10);
		}
		Recorder second = new Recorder();
		second.putMessage(new RawMessage());
		scheduler.setProcess(second);
		assertTrue(second.done.await(5, TimeUnit.SECONDS));
		scheduler.setFree();
	}
	
	/**
	 * Le grain par processeur n'est jamais 0.
	 */
	@Test
	public void divIsNeverZero() {
		int cpus = Runtime.getRuntime().availableProcessors();
		assertEquals(1, ThreadExecuterSingleton.getInstance().div(0));
		assertEquals(3, ThreadExecuterSingleton.getInstance().div(3 * cpus + 1));
	}
	
}
