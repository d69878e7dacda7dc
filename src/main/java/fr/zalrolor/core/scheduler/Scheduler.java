package fr.zalrolor.core.scheduler;

import fr.zalrolor.addons.constructs.parallelfor.AbstractParallelTask;
import fr.zalrolor.addons.constructs.parallelfor.BlockedRange;
import fr.zalrolor.addons.constructs.parallelfor.Parallel;
import fr.zalrolor.core.ThreadExecuterSingleton;
import fr.zalrolor.core.process.AbstractProcess;
import fr.zalrolor.utils.NeverHappendException;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Execute une tache de fond parallele.
 */
public final class Scheduler extends Thread {
	
	/** La taille du buffer circulaire d'attente */ 
	private static final int SIZE = 1000;
	
	/** La File des processus */
	private final BlockingQueue<AbstractProcess> processQueue;
	
	/** Indique si le scheduler est libre ou occupe */
	private volatile boolean busy;
	
	/** Indique qu'une liberation a ete demandee */
	private boolean askFree;
	
	/** Nombre de sous-taches dont on attend le resultat */
	private int maxChildCount;
	
	/** Resultats des sous-taches */
	private final List<Object> resultList;
	
	/** Nombre de resultats recus */
	private int executionCounter;
	
	/**
	 * Constructeur.
	 */
	public Scheduler() {
		super();
		processQueue = new ArrayBlockingQueue<>(SIZE);
		busy = false;
		maxChildCount = 1;
		resultList = new Vector<>();
		executionCounter = 0;
	}
	
	/**
	 * Ajoute une execution de code.
	 * @param <T> Type de l'objet.
	 * @param task code a parallelisé.
	 */
	@SuppressWarnings("unchecked")
	public <T> void execute(final AbstractParallelTask<T> task) {
		try {
			// Lecture du message
			BlockedRange<T> range = task.getRange();
			int begin = range.getBegin();
			int end   = range.getEnd();
			int grain = range.getGrainSize();
			List<T> data = range.getData();
			Object[] pars = range.getPars();
			Parallel<T> parallelref = range.getParallel(); 
			// Contrôle de la borne bute : le grain ne depasse pas la longueur de la plage.
			if (grain > end - begin) {
				grain = end - begin;
			}
			// Plage d'un seul grain : pas de decoupage.
			if (end - begin == grain) {
				maxChildCount = 1; // execution unique
				this.setProcess(task); // Ajout
			} else if (range.isSplittable()) {
				// One child per grain, rounding up. With begin 2, end 12 and grain 4 there are 3
				// children: 2-6, 6-10 and 10-12.
				maxChildCount = range.getMaxChildCount();
				// Taille du découpage constante sauf pour le dernier decoupage, inférieur ou egal.
				for (int j = 0; j < maxChildCount; j++) {
					int beginChild = j * grain + begin;
					int endChild = (j + 1) * grain + begin;
					// Contrôle de la borne bute.
					if (end < endChild) {
						endChild = end; 
					}
					// Cloner la task
					BlockedRange<T> rangeChild = new BlockedRange<T>(parallelref, beginChild, endChild, grain, data, pars);
					// Each child is a new instance built by reflection, so the task class needs a
					// public constructor taking (Parallel, BlockedRange).
					AbstractParallelTask<T> clone = (AbstractParallelTask<T>) createObject(task, rangeChild);
					// The child's range is queued as its message so the Executer finds it through
					// getMessage.
					clone.putMessage(rangeChild);
					this.setProcess(clone); // Ajout
				}
			} 
		} catch (NotCreateObjectException e) {
			// Any reflective failure surfaces as an unchecked NeverHappendException.
			throw new NeverHappendException(e);
		}
	}
	
	/**
	 * Est ce que l'objet execute un process ?
	 * @return vrai s'il execute un process sinon faux.
	 */
	public boolean isBusy() {
		return busy || !processQueue.isEmpty();
	}
	
	@Override
    public void run() {
		while (true) {
			AbstractProcess process = getProcess();
	    	// Null is returned only after an interrupt: the flag is cleared so the next take waits
	    	// again instead of failing at once.
	    	if (process == null) {
	    		interrupted();
	    		continue;
	    	}
	    	// Each process goes to the next idle Executer, so children may run on different
	    	// threads.
	    	ThreadExecuterSingleton.getInstance().getNextExecuter().setProcess(process);
	    	// A release requested by setFree takes effect only once no process is left in the
	    	// queue. The check shares setFree's lock, so a request made meanwhile is not lost.
	    	synchronized (this) {
	    		if (askFree && processQueue.isEmpty()) {
	    			askFree = false;
	    			busy = false;
	    		}
	    	}
		}
	}
	
	/**
	 * Indique que l'objet est occupe.
	 */
	public void setBusy() {
		busy = true;
	}
	
	/**
	 * Indique que l'objet va être libre.
	 */
	public synchronized void setFree() {
		// While work is still queued, the release is deferred to run.
		if (processQueue.isEmpty()) {
			busy = false;
			askFree = false;
		}
		else
			askFree = true;
	}
	
	/**
	 * Ajoute un processus a executer.
	 * @param process le processus a executer.
	 */
    public void setProcess(final AbstractProcess process) {
		try {
			processQueue.put(process);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
    
    /**
     * Place un resultat.
     * @param <T> Type de l'objet.
     * @param resultQueue la file d'attente des resultats.
     * @param task le code execute.
     * @param result le resultat.
     */
    public synchronized <T> void setResult(final BlockingQueue<Object> resultQueue, final AbstractParallelTask<T> task, final Object result) {
    	// Results are kept in arrival order, not range order, so summarize must not rely on their
    	// position.
    	resultList.add(result);
    	executionCounter++;
    	// The summary is published once every expected child has reported. The counter and list
    	// are then reset for the next run.
    	if (executionCounter == maxChildCount) {
    		try {
    			resultQueue.put(task.summarize(resultList));
    		} catch (InterruptedException e) {
    			Thread.currentThread().interrupt();
    		} finally {
    			executionCounter = 0;
    			resultList.clear();
    		}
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

    /**
     * Cree un objet dynamiquement.
     * @param <T> Type.
     * @param task objet a clonne.
     * @param rangeChild le decoupage du clone.
     * @return le clone.
     * @throws NotCreateObjectException si erreur.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("CE_CLASS_ENVY")
    private static <T> Object createObject(final AbstractParallelTask<T> task, final BlockedRange<T> rangeChild) throws NotCreateObjectException {
    	try {
			return Class
					.forName(task.getClass().getName())
					.getConstructor(Parallel.class, BlockedRange.class)
					.newInstance(rangeChild.getParallel(), rangeChild);
		} catch (ClassNotFoundException e) {
			throw new NotCreateObjectException(e);
		} catch (NoSuchMethodException e) {
			throw new NotCreateObjectException(e);
		} catch (SecurityException e) {
			throw new NotCreateObjectException(e);
		} catch (InstantiationException e) {
			throw new NotCreateObjectException(e);
		} catch (IllegalAccessException e) {
			throw new NotCreateObjectException(e);
		} catch (IllegalArgumentException e) {
			throw new NotCreateObjectException(e);
		} catch (InvocationTargetException e) {
			throw new NotCreateObjectException(e);
		}
    }

}
