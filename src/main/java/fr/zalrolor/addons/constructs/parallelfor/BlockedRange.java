package fr.zalrolor.addons.constructs.parallelfor;

import fr.zalrolor.core.message.RawMessage;

import java.util.Arrays;
import java.util.List;

/**
* Message contenant un decoupage de la donne a paralleliser.
 * @param <T> Donnees associees. Doit etre non modifie.
*/
public final class BlockedRange<T> extends RawMessage {
	
	/** Numero de version */
    private static final long serialVersionUID = 1L;
	
	/** Indice debut */
    private final int begin;
    
    /** Indice fin: Ce dernier indice n'est pas traite */
    private final int end;
    
    /** Taille des intervales */
    private final int grainSize;
    
    /** Les parametres */
    private final Object[] pars;
    
    /** La donnee a traitee */
    private final List<T> data;
    
    /** Reference sur Parallel */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_BAD_FIELD")
    private final Parallel<T> parallel;
    
    /**
	 * Constructeur
	 * @param parallel Reference sur le Parallel.
	 * @param begin Indice debut
	 * @param end Indice fin
	 * @param grainSize Taille des intervales.
	 * @param data Les donnees a traitees.
	 * @param pars Les parametres.
	 */
    public BlockedRange(final Parallel<T> parallel, final int begin, final int end, final int grainSize, final List<T> data, final Object...pars) {
	    super();
        this.parallel = parallel;
        this.begin = begin;
        this.end = end;
        this.grainSize = grainSize;
        this.pars = pars;
        // The data and pars references are stored as given. Child ranges built from them share the
        // same list, so it must not change while tasks run.
        this.data = data;
    }
    
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof BlockedRange<?>) {
			BlockedRange<?> blockedRange = (BlockedRange<?>) obj;
			// Equality ignores data, pars and the Parallel reference.
			return (begin == blockedRange.begin && end == blockedRange.end && grainSize == blockedRange.grainSize);
		}
		return false;
	}
	
	/**
	 * Renvoie l'indice debut.
	 * @return l'indice debut.
	 */
	public int getBegin() {
		return begin;
	}
	
	/**
	 * Renvoie les donnees a traitees.
	 * @return les donnees a traitees.
	 */
	public List<T> getData() {
		return data;
	}
	
	/**
	 * Renvoie l'indice fin. Ce dernier indice n'est pas traite.
	 * @return l'indice fin. Ce dernier indice n'est pas traite.
	 */
	public int getEnd() {
		return end;
	}
	
	/**
	 * Renvoie la taille des intervales.
	 * @return la taille des intervales.
	 */
	public int getGrainSize() {
		return grainSize;
	}
	
	/**
	 * Renvoie le nombre maximum de sous BlockedRange.
	 * @return le nombre maximum de sous BlockedRange.
	 */
	public int getMaxChildCount() {
		// This rounds up. With begin 0, end 10 and grain 3 there are 3 full grains plus one
		// partial, so 4 children. A grain of zero throws ArithmeticException.
		int max = (end - begin) / grainSize; // Division entiere
		if ((end - begin) % grainSize > 0)
			max++;
		return max;
	}
	
	/**
	 * Renvoie la reference sur Parallel.
	 * @return la reference sur Parallel.
	 */
	public Parallel<T> getParallel() {
		return parallel;
	}
	
	/**
	 * Renvoie une copie des parametres.
	 * @return une copie des parametres.
	 */
	public Object[] getPars() {
		return Arrays.copyOf(pars, pars.length);
	}
	
	@Override
	public int hashCode() {
		// A constant hash always stays consistent with equals, whatever fields equals compares.
		return 0;
	}
	
	/**
	 * Indique si le BlockedRange est splittable ou non.
	 * @return vrai si le BlockedRange est splittable sinon false.
	 */
	public boolean isSplittable() {
		// True when the range holds at least one full grain. With begin 0 and end 10, grain 10 is
		// splittable but grain 11 is not.
		return (grainSize < (end - begin + 1));
	}
	
	@Override
	public String toString() {
		// For example "0-10,3".
		return begin + "-" + end + "," + grainSize;
	}

}
