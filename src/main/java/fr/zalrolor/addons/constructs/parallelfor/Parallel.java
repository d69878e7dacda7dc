package fr.zalrolor.addons.constructs.parallelfor;

import fr.zalrolor.core.ThreadSchedulerSingleton;
import fr.zalrolor.core.scheduler.Scheduler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Modelise le traitement d'une opération parallele.
 * @param <T> Type des données à paralleliser.
 */
public class Parallel<T>{
	
	/** La taille du buffer circulaire d'attente */ 
	private static final int SIZE = 1000;
	
	/** La File des resultats */
	private final BlockingQueue<Object> resultQueue;
	
	/** Le Scheduler  */
	private final Scheduler scheduler;
	
	/**
	 * Constructeur.
	 */
	public Parallel() {
		super();
		scheduler = ThreadSchedulerSingleton.getInstance().getNextScheduler();
		resultQueue = new ArrayBlockingQueue<Object>(SIZE);
	}
	
	/**
	 * Attente bloquante qu'une donnée soit à disposition.
	 * @return la donnee.
	 */
	public final Object getResult() {
		try {
			// Blocks until the scheduler has combined every child result into one summary.
			Object o = resultQueue.take();
			// The scheduler is released only after the summary is taken, so getNextScheduler can
			// hand it out again.
			scheduler.setFree();
			return o;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Reached only on interrupt, with the interrupt flag restored.
		return null;
	}
	
	/**
	 * Execute des instructions sur une donnee.
	 * @param task le code a executer.
	 */
	public final void parallelFor(final AbstractParallelTask<T> task) {
		// Queues the full range as the task's message, which an Executer needs when the range runs
		// unsplit.
		task.putMessage(task.getRange());
		scheduler.execute(task);
	}
	
	/**
	 * Place un resultat.
	 * @param task le code execute.
	 * @param result le resultat.
	 */
	public final void setResult(final AbstractParallelTask<T> task, final Object result) {
		scheduler.setResult(resultQueue, task, result);
	}

}
