package fr.zalrolor.core.process;

import fr.zalrolor.core.message.RawMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Modelise un processus.
 */
public abstract class AbstractProcess {
	
	/** La File des messages */
	private final BlockingQueue<RawMessage> messageQueue;
	
	/**
	 * Constructeur.
	 */
	public AbstractProcess() {
		super();
		// Unbounded, so putMessage never blocks for lack of room.
		messageQueue = new LinkedBlockingQueue<RawMessage>();
	}
	
	/**
	 * Renvoie un message sous la forme d'une référence sur une Map clef valeur.
	 * Methode bloquante: Attend qu'un message soit a disposition.
	 * @return le message, ou null si interrompu.
	 */
	public final RawMessage getMessage() {
		try {
			// On interrupt this returns null with the interrupt flag restored, so callers must
			// check for null.
			return messageQueue.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}
	
	/**
	 * Ajoute un message. Un message null est ignore.
	 * @param message le message à ajouter.
	 */
    public final void putMessage(final RawMessage message) {
		try {
			// Null is skipped because LinkedBlockingQueue rejects null elements.
			if (message != null) {
				messageQueue.put(message);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
    
    /**
     * Recoit les message sur un canal.
     * @param message un message à traiter.
     */
    public abstract void service(RawMessage message);
    
}
