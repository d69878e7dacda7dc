package fr.zalrolor.addons.constructs.parallelfor;

import fr.zalrolor.core.message.RawMessage;
import fr.zalrolor.core.process.AbstractProcess;

import java.util.List;

/**
 * Une tache parallelisee.
 * @param <T> Donnees a paralleliser.
 */
public abstract class AbstractParallelTask<T> extends AbstractProcess {
	
	/** Le découpage de la donnee */
	private final BlockedRange<T> range;
	
	/**
	 * Constructeur
	 * @param range Le découpage de la donnee.
	 */
	public AbstractParallelTask(final BlockedRange<T> range) {
        super();
        // The range is what Parallel.parallelFor queues as this task's first message.
        this.range = range;
    }
	
	/**
	 * Retourne le découpage de la donnee.
	 * @return Le découpage de la donnee.
	 */
	public final BlockedRange<T> getRange() {
        return range;
    }
	
	/**
	 * Execute des instructions sur une donnee.
	 * @param range Une partie de la donnee.
	 */
	public abstract void service(BlockedRange<T> range);
	
	/**
     * {@inheritDoc}<br>
     * Ici: MESSAGE instanceof BlockedRange.
     */
	@Override
	public final void service(final RawMessage message) {
		// Only BlockedRange messages reach the typed service; any other message is dropped without
		// effect.
		if (message instanceof BlockedRange<?>) {
			// The cast cannot check T at runtime, so the range's data must match this task's
			// element type.
			this.service((BlockedRange<T>) message);
		}
	}
	
	/**
	 * Proceder a la mise a jour des donnees si besoin.
	 * @param objectList Liste des resultats des traitements des parties de la donnee.
	 * @return la donnee mise a jour ou objectList.get(0); ou null.
	 */
	public abstract Object summarize(final List<Object> objectList);
	
}
