package fr.zalrolor.core;

import fr.zalrolor.core.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Gestionnaire de Scheduler (Threads systèmes).
 */
public final class ThreadSchedulerSingleton {

	/** Instance unique pré-initialisée */
    private static final ThreadSchedulerSingleton INSTANCE = new ThreadSchedulerSingleton();
    
	/** Gestionnaire de Scheduler */
    private final Scheduler[] schedulerList;
    
    /** Gestionnaire de les processus pour les autres processeurs */
    private final List<Scheduler> schedulerSup;
    
    /** Nombre de processeur ou hyperthread */
    private final int numberOfCPU;
    
    /**
     * Constructeur Prive.
     */
    private ThreadSchedulerSingleton() {
        super();
        // One Scheduler thread per available processor, all started when the class loads.
        numberOfCPU = Runtime.getRuntime().availableProcessors();
        schedulerList = new Scheduler[numberOfCPU];
        for(int i=0; i<numberOfCPU; i++) {
        	String nom = "Scheduler Num : " + i;
        	schedulerList[i] = new Scheduler();
        	schedulerList[i].setName(nom);
        	schedulerList[i].start();
        }
        schedulerSup = new ArrayList<Scheduler>();
    }
    
	/**
	 * Renvoie le prochain Scheduler.
	 * @return le prochain Scheduler.
	 */
    public synchronized Scheduler getNextScheduler() {
    	Scheduler scheduler;
    	int size = getNumberOfScheduler();
		int cpu = 0;
    	do {
			scheduler = getScheduler(cpu);
			if (!scheduler.isBusy()) {
				// Marked busy here and released only through Scheduler.setFree, which
				// Parallel.getResult calls.
				scheduler.setBusy();
				return scheduler;
			}
    	} while (++cpu != size);
    	// Aucun Scheduler libre : creation d'un Scheduler supplementaire
    	scheduler = new Scheduler();
    	scheduler.setBusy();
    	scheduler.setName("SCHEDULER Plus " + schedulerSup.size());
    	scheduler.start();
    	schedulerSup.add(scheduler);
    	return scheduler;
    }
	
	/**
	 * Renvoie le nombre de Schedulers.
	 * @return le nombre de Schedulers.
	 */
    private int getNumberOfScheduler() {
    	return numberOfCPU + schedulerSup.size();
    }

    /**
	 * Renvoie le Scheduler n.
	 * @param i Numero du scheduler.
	 * @return Le Scheduler n.
	 */
	private Scheduler getScheduler(final int i) {
		if (i < numberOfCPU) {
			return schedulerList[i];
		}
		// Indices past numberOfCPU address the extra schedulers, in creation order.
		return schedulerSup.get(i - numberOfCPU);
	}
    
	/**
     * Renvoie l'instance unique.
     * @return l'instance unique.
     */
    public static ThreadSchedulerSingleton getInstance() {
        return INSTANCE;
    }
    
}
