package fr.zalrolor.core.scheduler;

/**
 * Exceptions des erreurs de creation d'un objet dynamiquement.
 */
public class NotCreateObjectException extends Exception {
	
	/** Numero de version */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructeur.
	 * @param throwable cause initiale.
	 */
	public NotCreateObjectException(final Throwable throwable) {
		// Keeps the reflective failure as the cause for diagnosis.
		super(throwable);
	}
	
}
