package fr.zalrolor.core.message;

import java.util.HashMap;

/**
 * Modèle de base d'un Message.
 * Map clef valeur de chaines.
 */
public class RawMessage extends HashMap<String, String> {
	
	/** Numero de version */
	private static final long serialVersionUID = 1L;
	
}
