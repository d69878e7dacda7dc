package fr.zalrolor.utils;

/**
 * Exception non controlee des erreurs qui ne doivent jamais arriver.
 */
public class NeverHappendException extends RuntimeException {
	
	/** Numero de version */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructeur.
	 * @param throwable cause initiale.
	 */
	public NeverHappendException(final Throwable throwable) {
		super(throwable);
	}
	
}
