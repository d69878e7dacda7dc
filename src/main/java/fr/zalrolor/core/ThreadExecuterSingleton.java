package fr.zalrolor.core;

import fr.zalrolor.core.executer.Executer;

import java.util.ArrayList;
import java.util.List;

/**
 * Gestionnaire des thread utilisateurs (Tool).
 */
public final class ThreadExecuterSingleton {

	/** Instance unique pré-initialisée */
    private static final ThreadExecuterSingleton INSTANCE = new ThreadExecuterSingleton();
    
    /** Gestionnaire de les processus du processeur */
    private final Executer[] coreExecuterList;
    
    /** Gestionnaire de les processus pour les autres processeurs */
    private final List<Executer> cpuSup;
    
    /** Nombre de processeur ou hyperthread */
    private final int numberOfCPU;
    
    /**
     * Constructeur Prive.
     */
    private ThreadExecuterSingleton() {
        super();
        // One Executer thread per available processor, all started when the class loads.
        numberOfCPU = Runtime.getRuntime().availableProcessors();
        coreExecuterList = new Executer[numberOfCPU];
        for(int i=0; i<numberOfCPU; i++) {
        	String nom = "Processeur Num : " + i;
        	coreExecuterList[i] = new Executer();
        	coreExecuterList[i].setName(nom);
        	coreExecuterList[i].start();
        }
        cpuSup = new ArrayList<Executer>();
    }
    
    /**
     * Division entiere par le nombre de processeurs (au minimum 1). 
     * @param i dividende.
     * @return Le resultat.
     */
    public int div(final int i) {
    	// Never returns 0. With 8 processors, div(20) is 2 and div(5) is 1.
    	int res = i / numberOfCPU;
    	if (res == 0) {
    		res++;
    	}
    	return res;
    }
    
    /**
     * Renvoie le prochain executeur de threads utilisateur.
     * @return le prochain executeur de thread.
     */
	public synchronized Executer getNextExecuter() {
    	Executer executer;
    	int size = getNumberOfExecuters();
		int cpu = 0;
    	do {
			executer = getExecuter(cpu);
			// The first idle executer wins. Marking it busy inside this synchronized method keeps
			// two callers from taking the same one.
			if (!executer.isBusy()) {
				executer.setBusy(true);
				return executer;
			}
    	} while (++cpu != size);
    	// Aucun executeur libre : creation d'un executeur supplementaire
    	executer = new Executer();
    	executer.setBusy(true);
    	executer.setName("CPU Plus " + cpuSup.size());
    	executer.start();
    	cpuSup.add(executer);
    	return executer;
    }

    /**
	 * Renvoie un des executeurs de thread utilisateur.
	 * @param i Numero de l'executeur. i >= 0.
	 * @return l'executeur n.
	 */
	private Executer getExecuter(final int i) {
		// Indices from numberOfCPU upward address the extra executers, in creation order.
		if (i < numberOfCPU) {
			return coreExecuterList[i];
		}
		// Processeur sup.
		return cpuSup.get(i - numberOfCPU);
	}
	
	/**
	 * Renvoie le nombre de executeurs de threads utilisateurs.
	 * @return le nombre de executeurs de threads utilisateurs.
	 */
    private int getNumberOfExecuters() {
    	return numberOfCPU + cpuSup.size();
    }
    
    /**
     * Renvoie l'instance unique.
     * @return l'instance unique.
     */
    public static ThreadExecuterSingleton getInstance() {
        return INSTANCE;
    }
}
