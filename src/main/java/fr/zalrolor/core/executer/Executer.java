package fr.zalrolor.core.executer;

import fr.zalrolor.core.message.RawMessage;
import fr.zalrolor.core.process.AbstractProcess;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Execute une tache de fond parallele.
 */
public final class Executer extends Thread {
	
	/** La taille du buffer circulaire d'attente */ 
	private static final int SIZE = 1000;
	
	/** La File des processus */
	private final BlockingQueue<AbstractProcess> processQueue;
	
	/** Indique si l'executer est libre ou occupé */
	private volatile boolean busy;
	
	/**
	 * Constructeur.
	 */
	public Executer() {
		super();
		processQueue = new ArrayBlockingQueue<AbstractProcess>(SIZE);
		busy = false;
	}
	
	/**
	 * Est ce que l'objet execute un process ?
	 * @return vrai s'il execute un process sinon faux.
	 */
	public boolean isBusy() {
		// Pending processes also count as busy, so a caller never picks an executer that still has
		// queued work.
		return busy || !processQueue.isEmpty();
	}
	
	@Override
    public void run() {
		while(true) {
			AbstractProcess process = getProcess();
	    	// Null is returned only after an interrupt: the flag is cleared so the next take waits
	    	// again instead of failing at once.
	    	if (process == null) {
	    		interrupted();
	    		continue;
	    	}
	    	// Blocks until the process has a message. Null is returned only after an interrupt.
	    	RawMessage message = process.getMessage();
	    	if (message == null) {
	    		interrupted();
	    		continue;
	    	}
	    	// The busy flag covers only the service call. Clearing it afterwards is what frees an
	    	// executer that getNextExecuter marked busy. A failing service is reported to the
	    	// thread's handler and the executer goes on with the next process.
	    	busy = true;
	    	try {
	    		process.service(message);
	    	} catch (RuntimeException e) {
	    		getUncaughtExceptionHandler().uncaughtException(this, e);
	    	}
	    	busy = false;
		}
	}
	
	/**
	 * Indique si l'objet est libre ou occupe.
	 * @param busy vrai si occupe sinon faux.
	 */
	public void setBusy(final boolean busy) {
		this.busy = busy;
	}
	
	/**
	 * Ajoute un processus a executer.
	 * @param process le processus a executer.
	 */
    public void setProcess(final AbstractProcess process) {
		try {
			// Blocks when SIZE processes are already queued.
			processQueue.put(process);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
    
    /**
	 * Renvoye un processus a traiter.
	 * Methode bloquante: Attend qu'un processus soit a disposition.
	 * @return un processus a traiter.
	 */
    private AbstractProcess getProcess() {
    	try {
			return processQueue.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
    	return null;
    }

}
